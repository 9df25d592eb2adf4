/*
 * Singleton module that keeps a metadata search index over catalog-tree resources, user-manager
 * entries and manually stored metadata rows, and answers searches on it with per-user access
 * filtering. Catalog elements become CatalogDocuments through the registered IReference handlers,
 * types in a deny set are skipped, and the documents go as IndexCommand objects onto the queue of
 * an index service. That service is either the injected local one or a remote proxy chosen by
 * setIndexServerUrl. A rebuild queues a begin marker, a block count, a clean, document batches,
 * user-manager and manual entries, and an end marker, while static counters feed
 * getRebuildIndexPercent. Searches check the index status first and drop documents the current
 * user may not see.
 */
package bof.metadata;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.ResourceStatus;
import bof.framework.IFramework;
import bof.framework.IFrameworkAware;
import bof.index.IDocument;
import bof.index.IIndexService;
import bof.index.IndexCommandType;
import bof.index.IndexStatus;
import bof.metadata.assist.CategoryResource;
import bof.metadata.assist.DocumentTypeComparator;
import bof.metadata.assist.MockCatalogElement;
import bof.metadata.assist.RefResource;
import bof.metadata.document.CatalogDocument;
import bof.metadata.document.ICatalogDocument;
import bof.metadata.document.IndexCommand;
import bof.metadata.document.ManualDocument;
import bof.metadata.repository.Metadata;
import bof.metadata.repository.MetadataDAO;
import bof.metadata.repository.MetadataDAOFactory;
import bof.repository.IDAOModule;
import bof.sdk.ClientConnector;
import bof.sdk.RemoteInvocationHandler;
import bof.user.IGroup;
import bof.user.IRole;
import bof.user.IUser;
import bof.usermanager.IUserManagerModule;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MetadataModule implements IMetadataModule, IFrameworkAware{

	private final static Logger log = Logger.getLogger(MetadataModule.class);
	/**
	 * Created eagerly and returned by getInstance; getCatalogDocument and the internal
	 * related-resource helpers reach the reference list and catalog tree through this instance.
	 */
	private static MetadataModule metadataModule = new MetadataModule();
	private IFramework framework;
	private IDAOModule daoModule;
	private ICatalogTreeModule catalogTreeModule;
	private IUserManagerModule userManagerModule;
	/**
	 * Injected local index service; a blank server URL in setIndexServerUrl makes it the active
	 * handler.
	 */
	private IIndexService indexService;
	
	/**
	 * Active handler used by every index operation; until setIndexServerUrl has run it is null and
	 * getIndexHandler throws INDEX_STATUS_UNKNOWN.
	 */
	private static IIndexService indexHandler;
	/**
	 * Remote base URL stored without its trailing slash, or null when the local service is in use.
	 */
	private static String indexServerUrl;
	private static ClientConnector connector;
	/**
	 * Handlers in registration order; getCatalogDocument uses only the first one whose accept
	 * returns true for an element's type.
	 */
	private static List<IReference> references = new ArrayList<IReference>();	

	private final static String SERVLET_RELATIVE_PATH = "/vision/IndexServlet";
	private final static Object[] emptyParams = new Object[0];
	/**
	 * Batch size for REBUILDINDEX commands, and the divisor for the block count announced in
	 * rebuildAllIndex.
	 */
	private final static int SENDDOCUMENTCOUNT = 10;
	
	/**
	 * Progress state shared across instances: written by getRebuildIndexDocuments and read by
	 * getDocumentPercent.
	 */
	private static int nDocumentCount = 0;
	private static int nDocumentIndex = 0;
	private static boolean bResourceReading = false;
	
	/**
	 * Types never sent as documents by rebuild, addCommandQueue or addManualIndex; in getRelated
	 * and getAllRelated a resource of such a type is expanded to its catalog children instead of
	 * being looked up in the index.
	 */
	private final static HashSet<String> indexDenyTypes = new HashSet<String>(Arrays.asList(
			"SECURITY_MANAGER",			
			"ROLE_MANAGER",
			"DATASOURCES",
			"LINK_VIEWS",
			"CALC_FIELDS",
			"BUSINESS_THEMES",
			"FUNCTIONS",
			"SYSTEM_FUNCTIONS",
			"DB_FUNCTIONS",
			"DB_FUNCTION",
			"USER_PROPERTIES",
			"OPTIONS",
			"ADVANCED_SECURITY",
			"PARAMS",
			"MACROS",
			"JUMPRULES",
			"TRANSFORMRULES",
			"TASKS",
			"SCHEDULES",
			"DATAFORMATS",
			"DATATYPE_REF_PARAM",
			"MAPAREA_MANAGE",
			"DEFAULT_TREENODE", 
			"SYSTEM_TREENODE",
			"SELF_TREENODE", 
			"FAVORITE_TREENODE",
			"PUBLIC_PAGES",
			"SELF_PAGES",
			"PAGE_INTERACTS",
			"SELF_PORTAL_REF",
			"SELF_PORTAL_PAGE", 
			"PORTAL_PAGE",
			"AP_WARNING_STYLE_SETTTING",
			"MACRO_PACKAGE",
			"RESOURCE_PACKS"));
	
	protected MetadataModule(){}
	
	public static MetadataModule getInstance(){
		return metadataModule;
	}

	/**
	 * Needs daoModule and catalogTreeModule injected beforehand; registers the Metadata
	 * persistence class and the MetadataImporter with the catalog tree.
	 */
	public void activate() {
		daoModule.addPOJOClass(Metadata.class);
		catalogTreeModule.registerExporter(new MetadataImporter(catalogTreeModule), null);
	}
	
	/**
	 * No duplicate check; registering the same handler twice keeps both entries, though only the
	 * first match is ever used.
	 */
	public void registerReference(IReference ref){
		MetadataModule.references.add(ref);
	}
	
	public List<IReference> getReferences(){
		return MetadataModule.references;
	}
		
	public IFramework getFramework() {
		return framework;
	}

	public void setFramework(IFramework framework) {
		this.framework = framework;
	}
	
	public IDAOModule getDaoModule() {
		return daoModule;
	}
	
	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}
	
	public ICatalogTreeModule getCatalogTreeModule() {
		return catalogTreeModule;
	}

	public void setCatalogTreeModule(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public IUserManagerModule getUserManagerModule() {
		return userManagerModule;
	}

	public void setUserManagerModule(IUserManagerModule userManagerModule) {
		this.userManagerModule = userManagerModule;
	}

	public IIndexService getIndexService() {
		return indexService;
	}

	public void setIndexService(IIndexService indexService) {
		this.indexService  = indexService;
	}

	/**
	 * In remote mode the connector is created lazily and the connection is tested on every call,
	 * so each index operation fails with INDEX_SERVER_CONNECT_FAIL while the server is
	 * unreachable. In local mode the URL is null and only the null-handler check applies.
	 */
	public IIndexService getIndexHandler() {
		String url = MetadataModule.indexServerUrl;
		if(url != null){
			if(MetadataModule.connector==null){
				MetadataModule.connector = new ClientConnector(url, SERVLET_RELATIVE_PATH, false);
			}
			
			if(!MetadataModule.connector.testConnection(null, false)){
				throw new BOFException(MetadataErrorCode.INDEX_SERVER_CONNECT_FAIL).setDetail(url);
			}		
		}
		if(MetadataModule.indexHandler == null){
			throw new BOFException(MetadataErrorCode.INDEX_STATUS_UNKNOWN).setDetail(url);
		}
		return MetadataModule.indexHandler;
	}
	
	public void setIndexDirectory(String indexDir){
		try {
			getIndexHandler().setIndexDirectory(indexDir);
		} catch (IOException e) {
			throw new BOFException(MetadataErrorCode.SET_INDEX_DIRECTORY_FAIL, e).setDetail(indexDir);
		}
	}
	
	public String getIndexDirectory(){
		try {
			return getIndexHandler().getIndexDirectory();
		} catch (IOException e) {
			throw new BOFException(MetadataErrorCode.GET_INDEX_DIRECTORY_FAIL, e);
		}
	}
	
	/**
	 * A null or blank URL switches back to the local service; an URL equal to the stored one
	 * returns at once without a new connection test.
	 */
	public void setIndexServerUrl(String url){
		if(url==null || "".equals(url.trim())){
			MetadataModule.indexServerUrl = null;
			MetadataModule.connector = null;
			MetadataModule.indexHandler = getIndexService();
			return;
		}
		
    	if(url.equals(MetadataModule.indexServerUrl)) return;
    	
    	if(!url.endsWith("/")) {url += "/";}
    	String regex = "^http://([^/ ]+/){2}$";
    	Pattern pat = Pattern.compile(regex);
    	Matcher mat = pat.matcher(url);
    	boolean bInvalid = !mat.find();

    	// Trailing slash removed again so the error detail, the connector and the stored URL all
    	// use the form without it.
    	url = url.substring(0, url.length()-1);
    	if(bInvalid){
			throw new BOFException(MetadataErrorCode.INDEX_SERVER_URL_INVALID).setDetail(url);
		}

		MetadataModule.connector = new ClientConnector(url, SERVLET_RELATIVE_PATH, false);
    	if(!MetadataModule.connector.testConnection(null, false)){	
			throw new BOFException(MetadataErrorCode.INDEX_SERVER_CONNECT_FAIL).setDetail(url);
    	}
    	
    	// Every IIndexService call on this proxy is forwarded by RemoteInvocationHandler over the
    	// connector to the remote service named "IndexService". The URL is stored only after the
    	// test passed and the proxy exists.
    	MetadataModule.indexHandler = (IIndexService)Proxy.newProxyInstance(IIndexService.class.getClassLoader(), 
				new Class[] { IIndexService.class },
				new RemoteInvocationHandler(MetadataModule.connector, "IndexService"));

    	MetadataModule.indexServerUrl = url;
	}
		
	private List<ICatalogElement> getAllElements() {
		return metadataModule.getCatalogTreeModule().getAllElements();
	}

	@SuppressWarnings("unchecked")
	private List<IDocument> getRebuildIndexDocuments(){
		List<ICatalogElement> allElements = null;
		bResourceReading = true;
		try {
			allElements = getAllElements();
		} finally {
			bResourceReading = false;
		}
		
		List<IDocument> docs = new ArrayList<IDocument>();
		
		nDocumentCount = allElements.size();
		nDocumentIndex = 0;	
		try {
			for (ICatalogElement element : allElements) {
				try {
					nDocumentIndex++;					

					ICatalogDocument doc = getCatalogDocument(element);
					if(doc != null){
						// A denied main document is left out, but its extra resources are still
						// examined below.
						if(!indexDenyTypes.contains(doc.getType()))
							docs.add(doc);

						List<CategoryResource> extList = doc.getExtResList();
						if(extList == null) continue;
						for(CategoryResource res : extList){
							if(indexDenyTypes.contains(res.getType())) continue;
							
							// Each extra resource becomes a document of its own with flag "0",
							// order -1 and no reference ids, the same shape addCommandQueue
							// builds.
							MockCatalogElement mce = new MockCatalogElement(res.getId(), res.getName(), res.getAlias(), res.getDesc(), res.getType());
							CatalogDocument cd = new CatalogDocument(mce);
							cd.setFlag("0");
							cd.setDocOrder(-1);
							cd.setRefid(null);
							
							docs.add(cd);
						}
					}
				} catch (Exception e) {
					log.error("resource: " + element.getId() + ":" + element.getAlias());
					log.error(e);
				}
			}
		} finally {
			nDocumentIndex = nDocumentCount;
		}
		return docs;
	}
	
	/**
	 * Needs the rebuild permission, and checkIndexStatus(true, true) throws unless the status is
	 * EMPTY or AVAILABLE, so a second rebuild cannot start during REINDEXING.
	 */
	public void rebuildAllIndex(){
		this.assertCurFunctionAccessible("MANAGE_METADATAANALYSIS_REBUILDINDEX");

		if(!checkIndexStatus(true, true))
			return;

		try 
		{
			getIndexHandler().addCommandQueue(new IndexCommand(IndexCommandType.REBUILDINDEX_BEGIN));

			List<IDocument> docs = getRebuildIndexDocuments();
			// Block count for the catalog batches only, e.g. 25 documents give ceil(2.5) = 3,
			// matching the three REBUILDINDEX commands addDocuments sends for them.
			int blockCount = (int) Math.ceil(docs.size() / (double) SENDDOCUMENTCOUNT);
			getIndexHandler().addCommandQueue(new IndexCommand(IndexCommandType.REBUILDINDEXCOUNT, blockCount));
			
			// The clean is queued after the count and before any document, so the queue empties
			// the index before refilling it.
			cleanIndex();
			addDocuments(docs);
			addCategoryResources(this.loadUserManagerIndexData());
			addManualIndex(this.loadManualIndexData());
		}
		catch (Exception e) {
			try {
				getIndexHandler().addCommandQueue(new IndexCommand(IndexCommandType.REBUILDINDEX_END));
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			throw new BOFException(MetadataErrorCode.ADD_DOCUMENT_FAIL, e);
		} catch (Throwable e)
		{
			try {
				getIndexHandler().addCommandQueue(new IndexCommand(IndexCommandType.REBUILDINDEX_END));
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			throw e;
		}

		// Success path end marker; an interruption while queuing it is only printed.
		try {
			getIndexHandler().addCommandQueue(new IndexCommand(IndexCommandType.REBUILDINDEX_END));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void setReindexing(boolean reindexing) {
		getIndexHandler().setReindexing(reindexing);
	}
	
	private void cleanIndex(){
		try {
			IndexCommand cmd = new IndexCommand(IndexCommandType.CLEANINDEX);
			getIndexHandler().addCommandQueue(cmd);
		} catch (Exception e) {
			throw new BOFException(MetadataErrorCode.CLEAN_INDEX_FAIL, e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void addDocuments(List<IDocument> docs) {
		if (docs.size() > 0) {
			try {
				List<IDocument> lst = new ArrayList<IDocument>();
				for (int i = 0; i < docs.size(); i++) {
					lst.add(docs.get(i));
					if (i != 0 && i % SENDDOCUMENTCOUNT == 0) {
						IndexCommand cmd = new IndexCommand(IndexCommandType.REBUILDINDEX, lst);
						getIndexHandler().addCommandQueue(cmd);
						lst = new ArrayList<IDocument>();
					}
				}
				
				IndexCommand cmd = new IndexCommand(IndexCommandType.REBUILDINDEX, lst);
				getIndexHandler().addCommandQueue(cmd);
			} catch (Exception e) {
				throw new BOFException(MetadataErrorCode.ADD_DOCUMENT_FAIL, e);
			}
		}
	}
	
	/**
	 * Status is checked without throwing and as a write, so documents are still queued during
	 * REINDEXING; any other unusable status only logs the id.
	 */
	public void addDocument(String resId) {
		if(checkIndexStatus(false, false))
			addCommandQueue(resId);
		else{
			log.warn("addDocument missed " + resId);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addCommandQueue(String resId){
		CatalogDocument doc = getCatalogDocumentById(resId);
		if(doc==null) return;
		
		List<IDocument> docs = new ArrayList<IDocument>();
		if(!indexDenyTypes.contains(doc.getType()))
			docs.add(doc);
		List<CategoryResource> extList = doc.getExtResList();
		if(extList != null){
			for(CategoryResource res : extList){
				if(indexDenyTypes.contains(res.getType())) continue;

				MockCatalogElement mce = new MockCatalogElement(res.getId(), res.getName(), res.getAlias(), res.getDesc(), res.getType());
				CatalogDocument cd = new CatalogDocument(mce);
				cd.setFlag("0");
				cd.setDocOrder(-1);
				cd.setRefid(null);
				
				docs.add(cd);
			}
		}
		if(docs.size()==0) return;
		
		try {
			IndexCommand cmd = new IndexCommand(IndexCommandType.ADDDOCUMENT, docs);
			getIndexHandler().addCommandQueue(cmd);
		} catch (InterruptedException e) {
			throw new BOFException(MetadataErrorCode.ADD_DOCUMENT_FAIL, e).setDetail(resId);
		}
	}

	/**
	 * Does nothing when the index has no document with this id, which includes index read errors
	 * since searchDocumentById turns them into null.
	 */
	public void deleteDocument(String resId) {
		IDocument doc = searchDocumentById(resId);
		if(doc == null){
			return;
		}
		
		List<IDocument> toDeleteDocs = new ArrayList<IDocument>();
		toDeleteDocs.add(doc);
		
		// For a metric report the documents it references are deleted too, but each only when no
		// document other than this report still refers to it.
		if("METRIC_REPORT".equals(doc.getType())){
			List<String> refIds = doc.getRefid();
			if(refIds != null && refIds.size() > 0){
				for (String id : refIds){
					IDocument delDoc = searchDocumentById(id);
					if(delDoc == null)
						continue;
					
					// Finds the documents whose refid field holds this id; none at all means the
					// referenced document is orphaned and is deleted.
					List<IDocument> docs = searchDocumentsByRefId(id);
					if(docs == null || docs.size() == 0){
						toDeleteDocs.add(delDoc);
					}
					else{
						// only delete the referenced document if no other document refers to it
						boolean foundOther = false;
						for(IDocument chkDoc : docs){
							if(!resId.equals(chkDoc.getId())){
								foundOther = true;
								break;
							}
						}
						if(!foundOther)
							toDeleteDocs.add(delDoc);
					}
				}
				
			}
		}

		try {
			if(toDeleteDocs.size() > 0){
				IndexCommand cmd = new IndexCommand(IndexCommandType.DELETEDOCUMENT, toDeleteDocs);
				getIndexHandler().addCommandQueue(cmd);
			}
		} catch (InterruptedException e) {
			throw new BOFException(MetadataErrorCode.DELETE_DOCUMENT_FAIL, e).setDetail(resId);	
		}
	}
	
	/**
	 * Index read errors are logged and reported as null, which callers treat as not found.
	 */
	private IDocument searchDocumentById(String docId) {
		IDocument rtn;
		try {
			rtn = getIndexHandler().searchDocumentById(docId);
		} catch (IOException e) {
			log.warn(e.getMessage(), e);
			rtn = null;
		}
		return rtn;
	}
	
	private List<IDocument> searchDocumentsByRefId(String refId) {
		List<IDocument> rtn;
		try {
			rtn = getIndexHandler().searchByFieldValue("refid", refId);
		} catch (IOException e) {
			log.warn(e.getMessage(), e);
			rtn = null;
		}
		return rtn;
	}
	
	/**
	 * Paging is done over raw index hits: each round fetches twice the page size from fromIndex
	 * and keeps accessible documents until a page is full. Rounds are capped at 1000.
	 */
	public List<IDocument> searchByKeywords(String keywords, List<String> filters, String folder, int fromIndex, int searchRowsPerPage) {
		this.assertCurFunctionAccessible("MANAGE_METADATAANALYSIS_METADATASEARCH");
		if(!checkIndexStatus(true, true))
			return null;
		
		// Fetching two pages per round leaves room for hits removed by the access check.
		int size = searchRowsPerPage * 2;
		// fromIndex -1 requests the last page
		boolean isLastPage = fromIndex == -1;
		// For the last page everything is fetched from the start in one round and filtered once.
		if(isLastPage){
			fromIndex = 0;
			size = Integer.MAX_VALUE;
		}
		
		List<IDocument> result = new ArrayList<IDocument>();
		int c = 0;
		while(++c <= 1000){
			List<IDocument> rtn = null;
			try {
				rtn = getIndexHandler().searchByKeywords(keywords, filters, folder, fromIndex, size);
			} catch (IOException e) {
				throw new BOFException(MetadataErrorCode.SEARCH_DOCUMENT_FAIL, e).setDetail(keywords);
			}
			if(rtn==null || rtn.size() <= 0){
				break;
			}
			if(!isLastPage){
				boolean done = false;
				for(IDocument doc : rtn){
					if(!isDocumentAccessible(doc))
						continue;
					
					result.add(doc);
					if(result.size() >= searchRowsPerPage){
						done = true;
						break;					
					}
				}
				
				if(done)
					return result;
				
				// A raw result shorter than requested means the index has no more hits, so a
				// partial page is returned.
				int len = rtn.size();
				if(len < size){
					return result;
				}
					
				// The next round starts at the last raw hit's docOrder plus one.
				fromIndex = rtn.get(len - 1).getDocOrder() + 1;
			}
			else{
				List<IDocument> filterList = new ArrayList<IDocument>();
				for(IDocument doc : rtn){
					if(isDocumentAccessible(doc))
						filterList.add(doc);
				}
				
				// Start of the trailing page among accessible hits: with 20 rows per page, 45 hits
				// give remainder 5 and items 40 to 44, 40 hits give items 20 to 39, and 15 hits
				// give items 0 to 14.
				int start, end = filterList.size();	
				if(end <= searchRowsPerPage){
					start = 0;
				}
				else{
					int remainder = end % searchRowsPerPage;
					if(remainder == 0)
						start = end - searchRowsPerPage;
					else
						start = end - remainder;
				}
				for(int i = start; i < end; i++){
					result.add(filterList.get(i));
				}
				
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * The index's presearch list must have at least two entries: entry 0 is replaced by the count
	 * of accessible hits over all results, entry 1 by the elapsed milliseconds. A null list is
	 * returned unchanged.
	 */
	public List<String> presearch(String keywords, List<String> filters, String folder) {
		if(!checkIndexStatus(true, true))
			return null;
		try {
			Date start = new Date();
			List<String> result = getIndexHandler().presearch(keywords, filters, folder);
			
			if(result != null){
				List<IDocument> rtn = null;
				try {
					rtn = getIndexHandler().searchByKeywords(keywords, filters, folder, 0, Integer.MAX_VALUE);
				} catch (IOException e) {
					throw new BOFException(MetadataErrorCode.SEARCH_DOCUMENT_FAIL, e).setDetail(keywords);
				}
				int count = 0;
				if(rtn!=null && rtn.size()>0){
					for(IDocument doc : rtn){
						if(isDocumentAccessible(doc))
							count++;
					}
				}
				
				Date end = new Date();
				String time = Long.toString(end.getTime() - start.getTime());
				result.set(0, Integer.toString(count));
				result.set(1, time);				
			}
			return result;
		} catch (IOException e) {
			throw new BOFException(MetadataErrorCode.SEARCH_DOCUMENT_FAIL, e).setDetail(keywords);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<IDocument> searchByReferenced(CategoryResource res, List<String> filters) {
		if(!checkIndexStatus(true, true))
			return null;
		
		boolean recursive = filters!=null;
		if (recursive && filters.size()==0){
			filters = null;
		}
		CatalogDocument doc = getCatalogDocument(res);
		if(doc==null) return new ArrayList<IDocument>(); 
		
		List<IDocument> result = null;
		try {
			result = getIndexHandler().searchByReferenced(doc, filters, recursive);
		} catch (IOException e) {
			throw new BOFException(MetadataErrorCode.SEARCH_DOCUMENT_FAIL, e).setDetail(res.getAlias());
		}
		// Results are ordered by DocumentTypeComparator; this needs the index to return a list
		// rather than null.
		Collections.sort(result, new DocumentTypeComparator());
		
		return result;
	}

	@SuppressWarnings("unchecked")
	public List<IDocument> searchReferringTo(CategoryResource res, List<String> filters) {
		if(!checkIndexStatus(true, true))
			return null;
		
		boolean recursive = filters!=null;
		if (recursive && filters.size()==0){
			filters = null;
		}
		
		CatalogDocument doc = getCatalogDocument(res);
		if(doc==null) return new ArrayList<IDocument>(); 
		List<IDocument> result = null;
		try {
			result = getIndexHandler().searchReferringTo(doc, filters, recursive);
		} catch (IOException e) {
			throw new BOFException(MetadataErrorCode.SEARCH_DOCUMENT_FAIL, e).setDetail(res.getAlias());
		}
		Collections.sort(result, new DocumentTypeComparator());
		return result;
	}

	@SuppressWarnings("unchecked")
	public List<IDocument> getRelated(CategoryResource res, List<String> filters) {
		if(!checkIndexStatus(true, true))
			return null;
		
		List<IDocument> result = filters == null ? getRelatedInternal(res) : getAllRelatedInternal(res, filters);
		HashSet<String> idSet = new HashSet<String>();
		for(int i = result.size() - 1; i >= 0; i--){
			String tempId = result.get(i).getId();
			if(idSet.contains(tempId)){
				result.remove(i);
			}
			else{
				idSet.add(tempId);
			}
		}
		
		Collections.sort(result, new DocumentTypeComparator());
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private List<IDocument> getRelatedInternal(CategoryResource res) {
		List<IDocument> result = new ArrayList<IDocument>();
		CatalogDocument doc = getCatalogDocument(res);
		if(doc == null) return result; 
		
		if(indexDenyTypes.contains(doc.getType())){
			List<? extends ICatalogElement> children = getInstance().getCatalogTreeModule().getAllChildrenIgnorePurview(doc.getId());
			if(children!=null && children.size()>0){
				for(ICatalogElement child : children){
					CatalogDocument catalog = new CatalogDocument(child);
					catalog.setPath(catalogTreeModule.getCatalogElementFullPath(child.getId()));
					result.add(catalog);
				}
			}
		}
		else{
			try {
				result = getIndexHandler().searchByReferenced(doc, null, false);
			} catch (IOException e) {
				throw new BOFException(MetadataErrorCode.SEARCH_DOCUMENT_FAIL, e).setDetail(res.getAlias());
			}
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public List<IDocument> getAllRelated(CategoryResource res, List<String> filters) {
		if(!checkIndexStatus(true, true))
			return null;
		
		List<IDocument> result = getAllRelatedInternal(res, filters);
		HashSet<String> idSet = new HashSet<String>();
		for(int i = result.size() - 1; i >= 0; i--){
			String tempId = result.get(i).getId();
			if(idSet.contains(tempId)){
				result.remove(i);
			}
			else{
				idSet.add(tempId);
			}
		}
		
		Collections.sort(result, new DocumentTypeComparator());
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private List<IDocument> getAllRelatedInternal(CategoryResource res, List<String> filters) {
		List<IDocument> result = new ArrayList<IDocument>();
		CatalogDocument doc = getCatalogDocument(res);
		if(doc == null) return result; 
		
		if(indexDenyTypes.contains(doc.getType())){
			List<? extends ICatalogElement> children = getInstance().getCatalogTreeModule().getAllChildrenIgnorePurview(doc.getId());
			if(children!=null && children.size()>0){
				for(ICatalogElement child : children){
					if(!indexDenyTypes.contains(child.getType())){
						CatalogDocument catalog = new CatalogDocument(child);
						catalog.setPath(catalogTreeModule.getCatalogElementFullPath(child.getId()));
						result.add(catalog);
					}
					CategoryResource childRes = new CategoryResource(child.getId(), child.getName(), 
							child.getAlias(), child.getDesc(), child.getType());
					result.addAll(getAllRelatedInternal(childRes, filters));
				}
			}
		}
		else{
			try {
				List<String> searchFilters = null;
				// An empty filter list is passed to the index as null.
				if(filters!=null && filters.size()==0){
					searchFilters = null;
				}else
					searchFilters = filters;
				result = getIndexHandler().searchByReferenced(doc, searchFilters, true);
			} catch (IOException e) {
				throw new BOFException(MetadataErrorCode.SEARCH_DOCUMENT_FAIL, e).setDetail(res.getAlias());
			}
		}
		
		return result;
	}
	
	/**
	 * Works on a copy, so the caller's list is never changed; a null or empty input gives a new
	 * empty list.
	 */
	private List<IDocument> filterByPermission(List<IDocument> docs){
		if(docs==null || docs.size()==0)
			return new ArrayList<IDocument>();
		
		List<IDocument> result = new ArrayList<IDocument>(docs);
		Iterator<IDocument> it = result.iterator();
		while(it.hasNext()){
			IDocument doc = it.next();
			if(!isDocumentAccessible(doc)){
				it.remove();
			}
		}
		
		return result;
	}
	
	/**
	 * Access rules: among user-manager entries only roles are visible, metrics and attributes
	 * always are, and any other document needs READ on its catalog element and a status other than
	 * IMPORTWAITING or HIDDEN.
	 */
	private boolean isDocumentAccessible(IDocument doc){
		if(doc==null) return false;
	
		String id = doc.getId();
		String type = doc.getType();
		
		// of the user manager entries only roles are accessible
		if("GROUP".equals(type) ||
				"ROLE".equals(type) ||
				"USER".equals(type)){
			return "ROLE".equals(type);
		}
		
		if("METRIC".equals(type) || 
				"ATTRIBUTE".equals(type)){
			return true;
		}
		
		boolean result = getCatalogTreeModule().isCatalogElementAccessible(id, "READ");
		
		if(result){
			ResourceStatus status = getCatalogTreeModule().getResourceTreeNodeStatus(id);
			result = !ResourceStatus.IMPORTWAITING.equals(status) &&
						!ResourceStatus.HIDDEN.equals(status);			
		}
		
		return result;
	}
	
	public void commit(){
		try {
			getIndexHandler().commit();
		} catch (IOException e) {
			throw new BOFException(MetadataErrorCode.COMMIT_FAIL, e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<List<String>> getFilterTypes(CategoryResource res) {
		List<List<String>> result = new ArrayList<List<String>>();
		CatalogDocument doc = getCatalogDocument(res);
		
		HashSet<String> referencedTypes = new HashSet<String>();
		if(doc!=null){
			try {
				List<IDocument> referencedDocs = getIndexHandler().searchByReferenced(doc, null, true);
				for(IDocument referenced : referencedDocs)
					referencedTypes.add(referenced.getType());
			} catch (IOException e) {
				log.warn(e.getMessage(), e);
			}
		}
		result.add(new ArrayList<String>(referencedTypes));

		HashSet<String> referringTypes = new HashSet<String>();
		if(doc!=null){
			try {
				List<IDocument> referringDocs = getIndexHandler().searchReferringTo(doc, null, true);
				
				for(IDocument referring : referringDocs)
					referringTypes.add(referring.getType());
			} catch (IOException e) {
				log.warn(e.getMessage(), e);
			}
		}	
		result.add(new ArrayList<String>(referringTypes));
		
		return result;
	}
	
	@SuppressWarnings("unchecked")	
	public void addCategoryResource(CategoryResource res) {
		List<CategoryResource> datas = new ArrayList<CategoryResource>();
		datas.add(res);
		addCategoryResources(datas);
	}
	
	@SuppressWarnings("unchecked")
	protected void addCategoryResources(List<CategoryResource> datas){
		if(datas == null || datas.size() == 0){
			return;
		}
		
		List<IDocument> docs = new ArrayList<IDocument>();
		for (CategoryResource data : datas) {
			if(data == null)
				continue;
			
			MockCatalogElement element = new MockCatalogElement(data.getId(), data.getName(),
					data.getAlias(), data.getDesc(), data.getType());
			
			CatalogDocument doc = getCatalogDocument(element);
			if(doc == null)
				continue;		
			docs.add(doc);
		}

		if(docs.size() > 0){
			try {
				IndexCommand cmd = new IndexCommand(IndexCommandType.ADDDOCUMENT, docs);
				getIndexHandler().addCommandQueue(cmd);
			} catch (Exception e) {
				throw new BOFException(MetadataErrorCode.ADD_DOCUMENT_FAIL, e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<CategoryResource> loadUserManagerIndexData(){

		List<CategoryResource> datas = new ArrayList<CategoryResource>();
		
		List<? extends IGroup> groups = this.userManagerModule.getAllGroups();
		if(groups != null){
			for (IGroup group : groups) {
				CategoryResource data = new CategoryResource(
						group.getId(), group.getName(), group.getAlias(), group.getDesc(), "GROUP");
				datas.add(data);
			}
		}
		
		List<? extends IRole> roles = this.userManagerModule.getAllRoles();
		if(roles != null){
			for (IRole role : roles) {
				CategoryResource data = new CategoryResource(
						role.getId(), role.getName(), role.getAlias(), role.getDesc(), "ROLE");
				datas.add(data);
			}
		}
		
		List<? extends IUser> users = this.userManagerModule.getAllUsers();
		if(users != null){
			for (IUser user : users) {
				CategoryResource data = new CategoryResource(
						user.getId(), user.getName(), user.getAlias(), user.getDesc(), "USER");
				datas.add(data);
			}
		}
		
		return datas;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void addManualIndex(List<List<String>> datas){
		if(datas == null || datas.size() == 0){
			return;
		}
		
		List<IDocument> docs = new ArrayList<IDocument>();
		for (List<String> data : datas) {
			if(data.size() < 9)
				continue;
			
			String docType = data.get(4);
			
			if(indexDenyTypes.contains(docType)) 
				continue;
			
			ManualDocument doc = new ManualDocument(
					data.get(0),data.get(1),data.get(2),data.get(3),docType,
					data.get(5),data.get(6),data.get(7),data.get(8),"1");
			docs.add(doc);			
		}
		
		
		if(docs.size() > 0){
			try {
				getIndexHandler().addCommandQueue(new IndexCommand(IndexCommandType.ADDDOCUMENT, docs));
			} catch (Exception e) {
				throw new BOFException(MetadataErrorCode.ADD_DOCUMENT_FAIL, e);
			}
		}
	}

	@Override
	public boolean cleanManualIndex(){
		MetadataDAO metadataDAO = MetadataDAO.getInstance();
		metadataDAO.deleteAll(metadataDAO.findAll());
		
		try {
			getIndexHandler().addCommandQueue(new IndexCommand(IndexCommandType.CLEANMANUALINDEX));
			return true;
		} catch (Exception e) {
			log.warn(e.getMessage(), e);
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<List<String>> loadManualIndexData(){
		List<Metadata> data = MetadataDAOFactory.getMetadataDAO().findAll();
		
		if(data != null && data.size() > 0){
			List<List<String>> result = new ArrayList<List<String>>();
			
			for (Metadata m : data) {
				List<String> row = new ArrayList<String>();
				row.add(m.getId());
				row.add(m.getName());
				row.add(m.getAlias());
				row.add(m.getDesc());
				row.add(m.getType());
				row.add(m.getPath());
				row.add(m.getContent());
				row.add(m.getRefid());
				row.add(m.getAffid());
				
				result.add(row);
			}
			
			return result;
		}
		
		return null;
	}
	
	private CatalogDocument getCatalogDocumentById(String resId){
		ICatalogElement catalog = getCatalogTreeModule().getCatalogElementById(resId);
		if(catalog!=null){
			return getCatalogDocument(catalog);
		}
		return null;
	}
	
	/**
	 * Builds a bare query document from the resource fields only, with no path, content or
	 * reference ids.
	 */
	private CatalogDocument getCatalogDocument(CategoryResource res){
		if(res==null)
			return null;
		
		MockCatalogElement mce = new MockCatalogElement
				(res.getId(), res.getName(), res.getAlias(), res.getDesc(), res.getType());
		
		CatalogDocument document = new CatalogDocument(mce);
		document.setDocOrder(-1);
		document.setFlag("0");
		
		return document;
	}
	
	/**
	 * The first handler accepting the element's type supplies path, content, reference ids,
	 * affiliation ids and extra resources. No accepting handler, a null resource or a BOFException
	 * from the handler gives null, and callers skip the element.
	 */
	private CatalogDocument getCatalogDocument(ICatalogElement catalog){
		
		if(catalog==null)
			return null;
		
		String type  = catalog.getType();
		RefResource resource = null;
		for(IReference ref : getInstance().getReferences()){
			if(ref.accept(type)){
				try {
					resource = ref.getResource(catalog);
				} catch (BOFException ex) {
					return null;
				}				
				break;
			}
		}
		
		if(resource == null)
			return null;
		
		CatalogDocument document = new CatalogDocument(catalog);
		document.setPath(resource.getPath());
		document.setContent(resource.getContent());
		document.setRefid(resource.getRefIdList());
		document.setAffid(resource.getAffIdList());
		
		document.setFlag("0");
		document.setDocOrder(-1);
		List<CategoryResource> extList = resource.getExtResList();
		document.setExtResList(extList);

		return document;
	}
	
	/**
	 * EMPTY and AVAILABLE pass; REINDEXING passes only for writes (isSearch false); INVALID,
	 * UNKNOWN and a null status fail. With failOnError a failure throws the matching error instead
	 * of returning false.
	 */
	private boolean checkIndexStatus(boolean failOnError, boolean isSearch){
		IndexStatus status = getIndexStatus();
		if(status == null){
			if(failOnError)
				throw new BOFException(MetadataErrorCode.INDEX_STATUS_UNKNOWN);
			
			return false;
		}
		
		switch(status){
			case EMPTY:
			case AVAILABLE:
				return true;
			case REINDEXING:
				if(!isSearch)
					return true;
				
				if(failOnError)
					throw new BOFException(MetadataErrorCode.INDEX_STATUS_REBUILDING);
					
				return false;
			case INVALID:
				if(failOnError)
					throw new BOFException(MetadataErrorCode.INDEX_STATUS_INVALID);
				
				return false;
			case UNKNOWN:
				if(failOnError)
					throw new BOFException(MetadataErrorCode.INDEX_STATUS_UNKNOWN);
				
				return false;
			default:
				return false;
			
		}	
	}
	
	public IndexStatus getIndexStatus(){
		return getIndexHandler().getIndexStatus();
	}
	
	private void assertCurFunctionAccessible(String name) {		
		this.userManagerModule.assertCurFunctionAccessible(name);
	}
	
	/**
	 * Returns -1 while resources are read, otherwise the share of elements processed as a whole
	 * percent: 1 of 3 formats to "0.333" and gives 33. With no elements it is 0.
	 */
	private int getDocumentPercent() {
		if (bResourceReading)
			return -1;

		int percent;
		NumberFormat formatter = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		if (nDocumentCount > 0) {
			float percentf = Float.parseFloat(formatter.format(nDocumentIndex / (double) nDocumentCount));
			percent = (int) (percentf * 100);
		} else
			percent = 0;
		return percent;
	}

	/**
	 * HTML banner for the rebuild page: -1 shows resource reading, 1 to 99 shows the
	 * initialization percent, 0 shows nothing. Once all elements are processed the banner comes
	 * from the index handler's own percent, where -1 means idle and 100 means finished; the
	 * counters stay at 100 after a rebuild, so later calls keep asking the handler.
	 */
	public String getRebuildIndexPercent() {
		String banner = "";

		int docPercent = getDocumentPercent();
		if (docPercent == -1)
			banner = "<b>正在获取资源信息...</b>";
		else if ((docPercent > 0) && (docPercent < 100))
			banner = "<b>正在初始化索引信息...（<font color='red'>" + docPercent + "%</font>）</b>";
		else if (docPercent == 0)
			banner = "";
		else {
			int percent = getIndexHandler().getRebuildIndexPercent();
			if (percent == -1)
				banner = "重建索引";
			else if (percent == 100)
				banner = "重建索引(完成)";
			else
				banner = "<b>正在重建索引...（<font color='red'>" + percent + "%</font>）</b>";
		}

		return banner;
	}
}
