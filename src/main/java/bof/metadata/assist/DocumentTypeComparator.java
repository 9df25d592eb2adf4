/*
 * Orders documents by type string. Within a type, it orders by display label (the alias, or the
 * name when the alias is null or empty), compared by pinyin through StringUtil.
 */
package bof.metadata.assist;

import bof.index.IDocument;
import bof.util.StringUtil;

import java.util.Comparator;

public class DocumentTypeComparator implements Comparator<IDocument> {
	

	public int compare(IDocument doc1, IDocument doc2) {
		String type1 = doc1.getType();
		String type2 = doc2.getType();
		String alias1 = StringUtil.isNullOrEmpty(doc1.getAlias())?doc1.getName():doc1.getAlias();
		String alias2 = StringUtil.isNullOrEmpty(doc2.getAlias())?doc2.getName():doc2.getAlias();
		if(type1.equals(type2))
			return StringUtil.compareByPinyin(alias1, alias2);
		else
			return type1.compareTo(type2);
	}

}
