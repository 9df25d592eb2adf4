package bof.index;

import java.io.Serializable;
import java.util.List;

/**
 * A document of the index. docOrder is the place of a hit among all hits of a search.
 */
public interface IDocument extends Serializable {
	String getId();

	String getName();

	String getAlias();

	String getDesc();

	String getType();

	String getPath();

	String getContent();

	/** "1" for a hand-entered row, "0" for the rest. */
	String getFlag();

	/** Ids of the documents this one uses. */
	List<String> getRefid();

	/**
	 * Set on each hit. Passing the last hit's docOrder + 1 as fromIndex fetches the next page.
	 */
	int getDocOrder();

	void setDocOrder(int docOrder);
}
