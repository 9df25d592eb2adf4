/*
 * Fixed ICatalogElement built from an id, name, alias, description and type. Every other property
 * is a constant: extended data and custom image are null, order is -1, and it has no children and
 * is not hidden.
 */
package bof.metadata.assist;

import bof.catalogtree.ICatalogElement;

public class MockCatalogElement implements ICatalogElement {
	String alias;
	String desc;
	String id;
	String name;
	String type;
	/**
	 * Arguments are stored as given, nulls included; nothing is validated.
	 */
	public MockCatalogElement(String id,String name,String alias,String desc,String type){
		this.id=id;
		this.name=name;
		this.alias=alias;
		this.desc=desc;
		this.type=type;
	}
	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getExtended() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getOrder() {
		return -1;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public boolean isHasChild() {
		return false;
	}

	@Override
	public boolean isHiddenInBrowse() {
		return false;
	}

	@Override
	public String getCustomImage() {
		return null;
	}

}
