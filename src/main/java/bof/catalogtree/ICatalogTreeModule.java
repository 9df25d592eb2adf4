package bof.catalogtree;

import java.util.List;

public interface ICatalogTreeModule {
	List<ICatalogElement> getAllElements();

	List<? extends ICatalogElement> getAllChildrenIgnorePurview(String id);

	/**
	 * In the tests a path reads /sales/ds/orders: each name from the root down, each after a
	 * slash.
	 */
	String getCatalogElementFullPath(String id);

	ICatalogElement getCatalogElementById(String id);

	/**
	 * Whether the current user has the permission (such as "READ") on the resource.
	 */
	boolean isCatalogElementAccessible(String id, String permission);

	ResourceStatus getResourceTreeNodeStatus(String id);

	/**
	 * Registers the importer and exporter of a module; either may be null.
	 */
	void registerExporter(Importer importer, Object exporter);
}
