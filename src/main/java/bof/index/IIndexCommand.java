/*
 * Serializable index instruction: a command type plus int, string and document-list values.
 */
package bof.index;

import java.io.Serializable;
import java.util.List;

public interface IIndexCommand extends Serializable {
	IndexCommandType getIndexCommandType();

	int getIntValue();

	String getStringValue();

	List<IDocument> getDocumentList();
}
