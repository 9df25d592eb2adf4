package bof.catalogtree;

public enum ResourceStatus {
	NORMAL,
	/**
	 * HIDDEN and IMPORTWAITING resources drop out of keyword search hits.
	 */
	HIDDEN,
	/** Imported, not yet confirmed. */
	IMPORTWAITING
}
