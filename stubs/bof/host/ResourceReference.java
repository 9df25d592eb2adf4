package bof.host;

import bof.catalogtree.ICatalogElement;
import bof.metadata.IReference;
import bof.metadata.assist.CategoryResource;
import bof.metadata.assist.RefResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a resource module of the platform: for the tree's resources of its types, the ids
 * they use are the comma-separated list in the node's extended text, their content is their
 * description, and their extra resources are those handed to addExtra.
 */
public class ResourceReference implements IReference {
	private final CatalogTreeModule tree;
	private final Set<String> types;
	private final Map<String, List<CategoryResource>> extras = new HashMap<String, List<CategoryResource>>();

	public ResourceReference(CatalogTreeModule tree, String... types) {
		this.tree = tree;
		this.types = new HashSet<String>(Arrays.asList(types));
	}

	public void addExtra(String id, CategoryResource extra) {
		extras.computeIfAbsent(id, k -> new ArrayList<CategoryResource>()).add(extra);
	}

	public boolean accept(String type) {
		return types.contains(type);
	}

	public RefResource getResource(ICatalogElement element) {
		List<String> refIds = new ArrayList<String>();
		if (element.getExtended() != null)
			refIds.addAll(Arrays.asList(element.getExtended().split(",")));
		return new RefResource(refIds, element.getDesc(), tree.getCatalogElementFullPath(element.getId()),
				extras.get(element.getId()));
	}
}
