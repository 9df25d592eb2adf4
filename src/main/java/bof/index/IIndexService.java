package bof.index;

import java.io.IOException;
import java.util.List;

/**
 * The platform's index.
 */
public interface IIndexService {
	/**
	 * Switching back to an earlier directory brings back the documents kept there.
	 */
	void setIndexDirectory(String indexDirectory) throws IOException;

	String getIndexDirectory() throws IOException;

	void addCommandQueue(IIndexCommand command) throws InterruptedException;

	void setReindexing(boolean reindexing);

	/**
	 * In the tests: EMPTY for a new directory, AVAILABLE after a rebuild, INVALID when the stored
	 * index can't be read.
	 */
	IndexStatus getIndexStatus();

	/** -1 before any rebuild, else the percent of the last one done. */
	int getRebuildIndexPercent();

	void commit() throws IOException;

	/**
	 * Null when no document has this id.
	 */
	IDocument searchDocumentById(String id) throws IOException;

	List<IDocument> searchByFieldValue(String field, String value) throws IOException;

	/**
	 * Hits holding every keyword, of the types when any are given, under the folder path when one
	 * is given: from the hit at fromIndex, at most size of them.
	 */
	List<IDocument> searchByKeywords(String keywords, List<String> types, String folder, int fromIndex, int size)
			throws IOException;

	/** The number of hits and the milliseconds taken. */
	List<String> presearch(String keywords, List<String> types, String folder) throws IOException;

	/** The documents doc uses, onward through theirs when recursive. */
	List<IDocument> searchByReferenced(IDocument doc, List<String> types, boolean recursive) throws IOException;

	/** The documents that use doc, onward when recursive. */
	List<IDocument> searchReferringTo(IDocument doc, List<String> types, boolean recursive) throws IOException;
}
