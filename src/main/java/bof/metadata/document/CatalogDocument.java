/*
 * Adapts a catalog element into an indexable document. Identity fields (alias, description, id,
 * name, type) are read live from the wrapped element. Content, flag, path, the reference and affid
 * lists, order and extra resources are stored here and filled through setters. Its field names
 * line up with the t_metadata columns created by the upgrade tasks.
 */
package bof.metadata.document;

import bof.catalogtree.ICatalogElement;
import bof.metadata.assist.CategoryResource;

import java.util.List;

public class CatalogDocument implements ICatalogDocument {
    private static final long		serialVersionUID	= 1L;

    /**
     * Never reassigned after construction; a null element makes every delegating getter throw
     * NullPointerException.
     */
    private ICatalogElement			element;

    private String					content;
    /**
     * Default flag value that getFlag returns until setFlag is called.
     */
    private String					flag				= "0";
    private String					path;
    private List<String>			refid;
    private List<String>			affid;
    /**
     * -1 means no order has been set yet; setDocOrder replaces it.
     */
    private int						docOrder			= -1;

    private List<CategoryResource>	extResList;

    public CatalogDocument(ICatalogElement element) {
        this.element = element;
    }

    public String getAlias() {
        return element.getAlias();
    }

    public String getDesc() {
        return element.getDesc();
    }

    public String getId() {
        return element.getId();
    }

    public String getName() {
        return element.getName();
    }

    public String getType() {
        return element.getType();
    }

    public String getContent() {
        return content;
    }

    public String getFlag() {
        return flag;
    }

    public String getPath() {
        return path;
    }

    public List<String> getRefid() {
        return refid;
    }

    public List<String> getAffid() {
        return affid;
    }

    public int getDocOrder() {
        return docOrder;
    }

    public List<CategoryResource> getExtResList() {
        return extResList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getRefid;
     * setAffid and setExtResList behave the same way.
     */
    public void setRefid(List<String> refid) {
        this.refid = refid;
    }

    public void setAffid(List<String> affid) {
        this.affid = affid;
    }

    public void setDocOrder(int docOrder) {
        this.docOrder = docOrder;
    }

    public void setExtResList(List<CategoryResource> extResList) {
        this.extResList = extResList;
    }
}
