/*
 * The states an index service reports through getIndexStatus.
 */
package bof.index;

public enum IndexStatus {
	EMPTY,
	AVAILABLE,
	REINDEXING,
	INVALID,
	UNKNOWN
}
