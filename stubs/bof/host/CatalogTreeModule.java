package bof.host;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.Importer;
import bof.catalogtree.ResourceStatus;
import bof.framework.IModule;
import bof.metadata.assist.MockCatalogElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's resource tree: resources held in memory, filled by the example or a
 * test, and the importers registered with it, to which upload hands an upload by its type.
 */
public class CatalogTreeModule implements ICatalogTreeModule, IModule {
	private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
	private final List<Importer> importers = new ArrayList<Importer>();

	public void activate() {
	}

	/**
	 * Adds a resource under parentId (null: at the root); extended is its extended text.
	 */
	public Node add(String id, String parentId, String name, String alias, String desc, String type, String extended) {
		Node node = new Node(id, parentId, name, alias, desc, type, extended, nodes.size());
		nodes.put(id, node);
		if (parentId != null)
			nodes.get(parentId).hasChild = true;
		return node;
	}

	public void clear() {
		nodes.clear();
	}

	/**
	 * Hands an upload to the registered importers, as the platform's upload does.
	 */
	public void upload(String type, Object... params) {
		for (Importer importer : importers)
			importer.importByType(type, params);
	}

	public List<ICatalogElement> getAllElements() {
		return new ArrayList<ICatalogElement>(nodes.values());
	}

	public List<? extends ICatalogElement> getAllChildrenIgnorePurview(String id) {
		List<Node> children = new ArrayList<Node>();
		for (Node node : nodes.values()) {
			if (id.equals(node.parentId))
				children.add(node);
		}
		return children;
	}

	public String getCatalogElementFullPath(String id) {
		Node node = nodes.get(id);
		if (node == null)
			return null;
		return (node.parentId == null ? "" : getCatalogElementFullPath(node.parentId)) + "/" + node.getName();
	}

	public ICatalogElement getCatalogElementById(String id) {
		return nodes.get(id);
	}

	/**
	 * Only READ is kept per resource; an unknown resource is not accessible.
	 */
	public boolean isCatalogElementAccessible(String id, String permission) {
		Node node = nodes.get(id);
		return node != null && "READ".equals(permission) && node.readable;
	}

	public ResourceStatus getResourceTreeNodeStatus(String id) {
		Node node = nodes.get(id);
		return node == null ? null : node.status;
	}

	public void registerExporter(Importer importer, Object exporter) {
		if (importer != null)
			importers.add(importer);
	}

	public static class Node extends MockCatalogElement {
		private static final long serialVersionUID = 1L;

		private final String parentId, extended;
		private final int order;
		private boolean hasChild;
		private boolean readable = true;
		private ResourceStatus status = ResourceStatus.NORMAL;

		Node(String id, String parentId, String name, String alias, String desc, String type, String extended, int order) {
			super(id, name, alias, desc, type);
			this.parentId = parentId;
			this.extended = extended;
			this.order = order;
		}

		/**
		 * Whether the current user may READ the resource.
		 */
		public Node setReadable(boolean readable) {
			this.readable = readable;
			return this;
		}

		public Node setStatus(ResourceStatus status) {
			this.status = status;
			return this;
		}

		public String getExtended() {
			return extended;
		}

		public int getOrder() {
			return order;
		}

		public boolean isHasChild() {
			return hasChild;
		}

		public boolean isHiddenInBrowse() {
			return status == ResourceStatus.HIDDEN;
		}
	}
}
