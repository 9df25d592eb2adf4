/*
 * JPA entity for one hand-entered index row of t_metadata. Each field maps to the column named
 * beside it, with c_id as the primary key. Every value, including the two id lists, is kept as a
 * plain string with its getter and setter.
 */
package bof.metadata.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A hand-entered index row of t_metadata, whose columns the upgrade tasks create.
 */
@Entity
@Table(name = "t_metadata")
public class Metadata {
	/**
	 * Primary key, so the table holds at most one row per id.
	 */
	@Id
	@Column(name = "c_id")
	private String id;
	@Column(name = "c_name")
	private String name;
	@Column(name = "c_alias")
	private String alias;
	@Column(name = "c_desc")
	private String desc;
	@Column(name = "c_type")
	private String type;
	@Column(name = "c_path")
	private String path;
	@Column(name = "c_content")
	private String content;
	/**
	 * One comma-separated string, the form ManualDocument's constructor takes and splits into a
	 * list.
	 */
	@Column(name = "c_refid")
	private String refid;
	@Column(name = "c_affid")
	private String affid;
	/**
	 * Follows IDocument's flag, where "1" marks a hand-entered row; the rebuild test inserts such
	 * a row with '1'.
	 */
	@Column(name = "c_flag")
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRefid() {
		return refid;
	}

	public void setRefid(String refid) {
		this.refid = refid;
	}

	public String getAffid() {
		return affid;
	}

	public void setAffid(String affid) {
		this.affid = affid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
