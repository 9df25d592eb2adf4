package bof.metadata.assist;

import java.io.Serializable;

/**
 * A resource given by its plain fields: a tree node, an extra resource of one, a group, role or user.
 */
public class CategoryResource implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String alias;
	private String desc;
	private String type;

	/**
	 * All five are positional Strings, so the compiler won't catch a swap; the order is id, name,
	 * alias, desc, type.
	 */
	public CategoryResource(String id, String name, String alias, String desc, String type) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.desc = desc;
		this.type = type;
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
}
