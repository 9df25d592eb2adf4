/*
 * Provider that says whether it handles a type and builds a RefResource for a catalog element.
 */
package bof.metadata;

import bof.catalogtree.ICatalogElement;
import bof.metadata.assist.RefResource;

public interface IReference {
	boolean accept(String type);
	RefResource getResource(ICatalogElement element);
}
