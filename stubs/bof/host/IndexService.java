/*
 * Keeps every document in one map keyed by id, so a document added with an id already present
 * replaces the old one. commit() writes the whole map as one serialized list to index.ser. Rebuild
 * progress is counted in blocks: after a count of 4, each REBUILDINDEX block adds 25 to percent,
 * and END sets 100 and commits. A keyword search keeps a document only when every
 * whitespace-separated word, lowercased, occurs in its name, alias, description, path or content.
 * Reference searches follow refid lists, recursively when asked, and leave out the starting
 * document.
 */
package bof.host;

import bof.framework.IModule;
import bof.index.IDocument;
import bof.index.IIndexCommand;
import bof.index.IIndexService;
import bof.index.IndexStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's index module: documents held by id in memory and saved to the index
 * directory on commit. Commands are carried out at once.
 */
public class IndexService implements IIndexService, IModule {
	private static final String INDEX_FILE = "index.ser";

	private Map<String, IDocument> documents = new LinkedHashMap<String, IDocument>();
	private File directory;
	private boolean rebuilding;
	private boolean reindexing;
	private boolean invalid;
	private int blockCount;
	private int blocksDone;
	private int percent = -1;

	public void activate() {
	}

	public synchronized void addCommandQueue(IIndexCommand command) throws InterruptedException {
		switch (command.getIndexCommandType()) {
		case REBUILDINDEX_BEGIN:
			rebuilding = true;
			blockCount = 0;
			blocksDone = 0;
			percent = 0;
			break;
		case REBUILDINDEXCOUNT:
			blockCount = command.getIntValue();
			break;
		case CLEANINDEX:
			documents.clear();
			break;
		case REBUILDINDEX:
			add(command.getDocumentList());
			blocksDone++;
			percent = blockCount == 0 ? 0 : Math.min(100, blocksDone * 100 / blockCount);
			break;
		case REBUILDINDEX_END:
			rebuilding = false;
			percent = 100;
			try {
				commit();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			break;
		case ADDDOCUMENT:
			add(command.getDocumentList());
			break;
		case DELETEDOCUMENT:
			for (IDocument doc : command.getDocumentList())
				documents.remove(doc.getId());
			break;
		case CLEANMANUALINDEX:
			documents.values().removeIf(doc -> "1".equals(doc.getFlag()));
			break;
		}
	}

	private void add(List<IDocument> docs) {
		for (IDocument doc : docs)
			documents.put(doc.getId(), doc);
	}

	public void setReindexing(boolean reindexing) {
		this.reindexing = reindexing;
	}

	public synchronized IndexStatus getIndexStatus() {
		if (invalid)
			return IndexStatus.INVALID;
		if (rebuilding || reindexing)
			return IndexStatus.REINDEXING;
		return documents.isEmpty() ? IndexStatus.EMPTY : IndexStatus.AVAILABLE;
	}

	public int getRebuildIndexPercent() {
		return percent;
	}

	/**
	 * Creates the directory if needed and loads the index committed there; one that can't be read
	 * leaves the index INVALID.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void setIndexDirectory(String indexDirectory) throws IOException {
		File dir = new File(indexDirectory);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("can't create " + dir);
		directory = dir;
		documents = new LinkedHashMap<String, IDocument>();
		invalid = false;
		File file = new File(dir, INDEX_FILE);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				add((List<IDocument>) in.readObject());
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				invalid = true;
			}
		}
	}

	public String getIndexDirectory() {
		return directory == null ? null : directory.getPath();
	}

	public synchronized void commit() throws IOException {
		if (directory == null)
			throw new IOException("no index directory");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(directory, INDEX_FILE)))) {
			out.writeObject(new ArrayList<IDocument>(documents.values()));
		}
	}

	public synchronized IDocument searchDocumentById(String id) {
		return documents.get(id);
	}

	/**
	 * Only the refid field is searched: the documents whose refid list holds the value.
	 */
	public synchronized List<IDocument> searchByFieldValue(String field, String value) throws IOException {
		if (!"refid".equals(field))
			throw new IOException("field not indexed: " + field);
		return referringTo(value);
	}

	private List<IDocument> referringTo(String id) {
		List<IDocument> result = new ArrayList<IDocument>();
		for (IDocument doc : documents.values()) {
			if (doc.getRefid() != null && doc.getRefid().contains(id))
				result.add(doc);
		}
		return result;
	}

	public synchronized List<IDocument> searchByKeywords(String keywords, List<String> types, String folder,
			int fromIndex, int size) {
		List<IDocument> hits = search(keywords, types, folder);
		for (int i = 0; i < hits.size(); i++)
			hits.get(i).setDocOrder(i);
		int from = Math.min(fromIndex, hits.size());
		return new ArrayList<IDocument>(hits.subList(from, (int) Math.min((long) from + size, hits.size())));
	}

	public synchronized List<String> presearch(String keywords, List<String> types, String folder) {
		long start = System.currentTimeMillis();
		int count = search(keywords, types, folder).size();
		return new ArrayList<String>(Arrays.asList(Integer.toString(count), Long.toString(System.currentTimeMillis() - start)));
	}

	private List<IDocument> search(String keywords, List<String> types, String folder) {
		String[] words = keywords == null ? new String[0] : keywords.trim().toLowerCase().split("\\s+");
		List<IDocument> hits = new ArrayList<IDocument>();
		for (IDocument doc : documents.values()) {
			if (!isOfTypes(doc, types) || (folder != null && !folder.isEmpty()
					&& (doc.getPath() == null || !doc.getPath().startsWith(folder))))
				continue;
			String text = (doc.getName() + " " + doc.getAlias() + " " + doc.getDesc() + " " + doc.getPath() + " "
					+ doc.getContent()).toLowerCase();
			boolean all = true;
			for (String word : words)
				all &= text.contains(word);
			if (all)
				hits.add(doc);
		}
		return hits;
	}

	private static boolean isOfTypes(IDocument doc, List<String> types) {
		return types == null || types.isEmpty() || types.contains(doc.getType());
	}

	/**
	 * Looks doc up by id in the index: the caller's copy carries no refids.
	 */
	public synchronized List<IDocument> searchByReferenced(IDocument doc, List<String> types, boolean recursive) {
		Set<IDocument> found = new LinkedHashSet<IDocument>();
		collectReferenced(documents.get(doc.getId()), recursive, found);
		found.remove(documents.get(doc.getId()));
		return ofTypes(found, types);
	}

	private void collectReferenced(IDocument doc, boolean recursive, Set<IDocument> found) {
		if (doc == null || doc.getRefid() == null)
			return;
		for (String id : doc.getRefid()) {
			IDocument ref = documents.get(id);
			if (ref != null && found.add(ref) && recursive)
				collectReferenced(ref, true, found);
		}
	}

	public synchronized List<IDocument> searchReferringTo(IDocument doc, List<String> types, boolean recursive) {
		Set<IDocument> found = new LinkedHashSet<IDocument>();
		collectReferring(doc.getId(), recursive, found);
		found.remove(documents.get(doc.getId()));
		return ofTypes(found, types);
	}

	private void collectReferring(String id, boolean recursive, Set<IDocument> found) {
		for (IDocument other : referringTo(id)) {
			if (found.add(other) && recursive)
				collectReferring(other.getId(), true, found);
		}
	}

	private static List<IDocument> ofTypes(Set<IDocument> docs, List<String> types) {
		List<IDocument> result = new ArrayList<IDocument>();
		for (IDocument doc : docs) {
			if (isOfTypes(doc, types))
				result.add(doc);
		}
		return result;
	}
}
