package bof.catalogtree;

/**
 * Takes what is uploaded into the resource tree: resources of an import package, or uploads of a
 * named type.
 */
public abstract class Importer {
	protected final ICatalogTreeModule catalogTreeModule;

	public Importer(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ImportResourceItem item);

	public abstract void importResource(ImportResourceItem item, ICatalogElement parent);

	/**
	 * type names the upload, as replaceIndex; in the tests other types store nothing.
	 */
	public abstract void importByType(String type, Object[] params);
}
