package bof.catalogtree;

import java.io.Serializable;

/**
 * A node of the platform's resource tree.
 */
public interface ICatalogElement extends Serializable {
	String getId();

	String getName();

	String getAlias();

	String getDesc();

	String getType();

	String getExtended();

	int getOrder();

	/**
	 * The name follows the bean form of a boolean property called hasChild.
	 */
	boolean isHasChild();

	boolean isHiddenInBrowse();

	String getCustomImage();
}
