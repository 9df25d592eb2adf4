/*
 * Wraps a Metadata record and routes every read and write through it, loading and persisting
 * through the DAO from MetadataDAOFactory. Built from an id, it loads the stored record; built
 * from fields or with no arguments, it creates a new unsaved one. MetadataImporter treats a null
 * getMetadata() after loading by id as a missing record. It then calls save() for new records and
 * update() for existing ones.
 */
package bof.metadata;

import bof.metadata.repository.Metadata;
import bof.metadata.repository.MetadataDAOFactory;

public class MetadataBO {
	Metadata metadata;
	
	public MetadataBO(){
		metadata = new Metadata();
	}
	
	/**
	 * If the DAO load yields null, save() and update() skip their DAO calls.
	 */
	public MetadataBO(String id){
		metadata = MetadataDAOFactory.getMetadataDAO().load(id);
	}
	
	/**
	 * Only fills a new record in memory; nothing is stored until save() is called.
	 */
	public MetadataBO(String id, String name, String alias, String desc, String type, String path, String content, String refid, String affid, String flag){
		metadata = new Metadata();
		metadata.setId(id);
		metadata.setName(name);
		metadata.setAlias(alias);
		metadata.setDesc(desc);
		metadata.setType(type);
		metadata.setPath(path);
		metadata.setContent(content);
		metadata.setRefid(refid);
		metadata.setAffid(affid);
		metadata.setFlag(flag);
	}

	public String getId() {
		return metadata.getId();
	}

	public void setId(String id) {
		metadata.setId(id);
	}

	public String getName() {
		return metadata.getName();
	}

	public void setName(String name) {
		metadata.setName(name);
	}

	/**
	 * Falls back to the name only when the alias is null; an empty alias is returned as is.
	 */
	public String getAlias() {
		if(metadata.getAlias()==null)
			return getName();
		else
			return metadata.getAlias();
	}

	public void setAlias(String alias) {
		metadata.setAlias(alias);
	}

	public String getDesc() {
		return metadata.getDesc();
	}

	public void setDesc(String desc) {
		metadata.setDesc(desc);
	}

	public String getType() {
		return metadata.getType();
	}

	public void setType(String type) {
		metadata.setType(type);
	}

	public String getPath() {
		return metadata.getPath();
	}

	public void setPath(String path) {
		metadata.setPath(path);
	}

	public String getContent() {
		return metadata.getContent();
	}

	public void setContent(String content) {
		metadata.setContent(content);
	}

	public String getRefid() {
		return metadata.getRefid();
	}

	public void setRefid(String refid) {
		metadata.setRefid(refid);
	}

	public String getAffid() {
		return metadata.getAffid();
	}

	public void setAffid(String affid) {
		metadata.setAffid(affid);
	}

	public String getFlag() {
		return metadata.getFlag();
	}

	public void setFlag(String flag) {
		metadata.setFlag(flag);
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	/**
	 * Inserts through the DAO; does nothing when no record is held, for example after
	 * setMetadata(null).
	 */
	public void save() {
		if(metadata!=null)
			MetadataDAOFactory.getMetadataDAO().save(metadata);
	}

	/**
	 * Writes changes to an existing record; it is guarded by the same null check as save().
	 */
	public void update() {
		if(metadata!=null)
			MetadataDAOFactory.getMetadataDAO().update(metadata);
	}
}
