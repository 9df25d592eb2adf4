/*
 * Contract for the metadata module, covering three jobs: registering reference providers,
 * maintaining a search index, and searching. Index upkeep means rebuilding it, adding and deleting
 * documents by id, managing manual index data, and reporting status and rebuild progress.
 * Searching works by keyword or by category relations. It extends IModule, so it is activated like
 * any other framework module.
 */
package bof.metadata;

import bof.framework.IModule;
import bof.index.IDocument;
import bof.index.IndexStatus;
import bof.metadata.assist.CategoryResource;

import java.util.List;

public interface IMetadataModule extends IModule{
	void registerReference(IReference reference);
	void setIndexDirectory(String indexDirectory);
	String getIndexDirectory();
	void rebuildAllIndex();
	void addDocument(String id);
	void deleteDocument(String id);
	/**
	 * Takes a keyword plus type and folder filters and returns plain strings rather than
	 * documents.
	 */
	List<String> presearch(String keyword,List<String> filterTypes,String folder);
	/**
	 * Returns at most searchRowsPerPage hits, from the hit at fromIndex on, or the last page
	 * when fromIndex is -1, so callers can page through hits.
	 */
	List<IDocument> searchByKeywords(String keywords, List<String> filterTypes, String folder, int fromIndex, int searchRowsPerPage);
	List<IDocument> searchByReferenced(CategoryResource catalog, List<String> filterTypes);
	List<IDocument> searchReferringTo(CategoryResource catalog,List<String> filterTypes);
	boolean cleanManualIndex();
	/**
	 * Each inner list is one row of string fields; MetadataImporter passes rows of nine cells in
	 * id, name, alias, desc, type, path, content, refid, affid order.
	 */
	void addManualIndex(List<List<String>> datas);
	void setIndexServerUrl(String url);
	List<List<String>> loadManualIndexData();
	IndexStatus getIndexStatus();
	List<List<String>> getFilterTypes(CategoryResource resource);
	void addCategoryResource(CategoryResource resource);
	List<IDocument> getAllRelated(CategoryResource resource,List<String> filterTypes);
	List<IDocument> getRelated(CategoryResource resource,List<String> filterTypes);
	/**
	 * Rebuild progress is returned as a String rather than a number.
	 */
	String getRebuildIndexPercent();
	
}
