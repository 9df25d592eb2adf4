/*
 * Index document built from one hand-entered row. The constructor copies the plain fields and
 * turns the two comma-separated id strings into lists, trimming each id and dropping blank ones.
 * docOrder starts at -1 and is changed only through setDocOrder.
 */
package bof.metadata.document;

import bof.index.IDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Document of a hand-entered index row; refid and affid are comma-separated id lists.
 */
public class ManualDocument implements IDocument {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String alias;
	private String desc;
	private String type;
	private String path;
	private String content;
	private List<String> refid;
	private List<String> affid;
	private String flag;
	/**
	 * -1 until a search gives the document its place among the hits.
	 */
	private int docOrder = -1;

	public ManualDocument(String id, String name, String alias, String desc, String type, String path,
			String content, String refid, String affid, String flag) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.desc = desc;
		this.type = type;
		this.path = path;
		this.content = content;
		this.refid = toList(refid);
		this.affid = toList(affid);
		this.flag = flag;
	}

	/**
	 * Example: " a, ,b " splits into " a", " " and "b ", which gives [a, b]. Null or an empty
	 * string gives an empty list, never null.
	 */
	private static List<String> toList(String ids) {
		List<String> result = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty())
					result.add(id.trim());
			}
		}
		return result;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getContent() {
		return content;
	}

	public List<String> getRefid() {
		return refid;
	}

	public List<String> getAffid() {
		return affid;
	}

	public String getFlag() {
		return flag;
	}

	public int getDocOrder() {
		return docOrder;
	}

	public void setDocOrder(int docOrder) {
		this.docOrder = docOrder;
	}
}
