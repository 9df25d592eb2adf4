package bof.index;

public enum IndexCommandType {
	/**
	 * A rebuild sends BEGIN, the block count, its blocks, then END.
	 */
	REBUILDINDEX_BEGIN,
	/** intValue: the number of REBUILDINDEX blocks to come. */
	REBUILDINDEXCOUNT,
	CLEANINDEX,
	/** One block of documents of a rebuild. */
	REBUILDINDEX,
	REBUILDINDEX_END,
	ADDDOCUMENT,
	DELETEDOCUMENT,
	/** Drops the hand-entered documents (flag "1"). */
	CLEANMANUALINDEX
}
