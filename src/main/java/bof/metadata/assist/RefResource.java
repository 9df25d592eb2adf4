/*
 * Holds what an IReference returns for a catalog element: ref ids, aff ids, content, a path and
 * extra category resources. The three shorter constructors delegate to the five-argument one and
 * pass null for each list they omit. As a result, getAffIdList and getExtResList can return null.
 */
package bof.metadata.assist;

import java.util.List;

public class RefResource {
	private List<String> refIdList;
	private List<String> affIdList;
	private String content;
	private String path;
	private List<CategoryResource> extResList;
	public RefResource(List<String> refIdList,String content,String path){
		this(refIdList,null,content,path,null);
	}
	
	public RefResource(List<String> refIdList,List<String> affIdList,String content,String path){
		this(refIdList,affIdList,content,path,null);
	}
	
	public RefResource(List<String> refIdList,String content,String path,List<CategoryResource> extResList){
		this(refIdList,null,content,path,extResList);
	}
	
	/**
	 * Lists are stored by reference, not copied, so later changes made by the caller show through
	 * the getters.
	 */
	public RefResource(List<String> refIdList,List<String> affIdList,String content,String path, List<CategoryResource> extResList){
		this.refIdList=refIdList;
		this.affIdList=affIdList;
		this.content=content;
		this.path=path;
		this.extResList=extResList;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getRefIdList() {
		return refIdList;
	}

	public void setRefIdList(List<String> refIdList) {
		this.refIdList = refIdList;
	}

	public List<String> getAffIdList() {
		return affIdList;
	}

	public void setAffIdList(List<String> affIdList) {
		this.affIdList = affIdList;
	}
	
	public List<CategoryResource> getExtResList() {
		return extResList;
	}

	public void setExtResList(List<CategoryResource> extResList) {
		this.extResList = extResList;
	}
}
