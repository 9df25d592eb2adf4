/*
 * Catalog document contract that adds access to a list of extra category resources.
 */
package bof.metadata.document;

import bof.index.IDocument;
import bof.metadata.assist.CategoryResource;

import java.util.List;

public interface ICatalogDocument extends IDocument {

    List<CategoryResource> getExtResList();
}
