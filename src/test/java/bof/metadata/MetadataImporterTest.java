/*
 * Checks the upload of hand-entered index rows. Each test writes an .xls workbook with POI into a
 * disk file item and passes it to the tree's upload under an import type. It then reads the stored
 * rows back through the module and the documents through the index service. The cases cover
 * storing, searching and clearing rows, skipping incomplete rows, updating a repeated id, and
 * ignoring other file kinds, other import types and uploads that are not file items.
 */
package bof.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class MetadataImporterTest extends HostTestCase {
	/**
	 * Column order of every sheet; loadManualIndexData gives each stored row back as a list in
	 * this same order.
	 */
	private static final String[] HEADER = { "id", "name", "alias", "desc", "type", "path", "content", "refid", "affid" };

	/**
	 * An upload of an .xls workbook whose first sheet holds a header and the rows given.
	 */
	private FileItem workbook(String fileName, String[]... rows) throws Exception {
		// A size threshold of 0 makes the item keep its bytes in a file under the temporary root,
		// not in memory.
		FileItem item = new DiskFileItemFactory(0, temp.getRoot()).createItem("file", "application/vnd.ms-excel", false, fileName);
		try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = item.getOutputStream()) {
			HSSFSheet sheet = wb.createSheet();
			// r runs to rows.length inclusive: sheet row 0 holds the header and row r holds rows[r
			// - 1], so two rows fill sheet rows 0 to 2.
			for (int r = 0; r <= rows.length; r++) {
				HSSFRow row = sheet.createRow(r);
				String[] values = r == 0 ? HEADER : rows[r - 1];
				for (int c = 0; c < values.length; c++)
					row.createCell(c).setCellValue(values[c]);
			}
			// Written inside the try, so the stream is closed before the item is returned and
			// read.
			wb.write(out);
		}
		return item;
	}

	private static String[] row(String id, String name, String alias, String type) {
		// Path and content are fixed, refid is orders, affid is empty, and the description is the
		// alias with a fixed suffix.
		return new String[] { id, name, alias, alias + "说明", type, "/手工", "手工录入", "orders", "" };
	}

	@Test
	public void importedRowsAreStoredFoundAndCleared() throws Exception {
		// Rebuilt first so the index also holds tree documents, which must outlive
		// cleanManualIndex.
		module.rebuildAllIndex();
		tree.upload("replaceIndex", workbook("rows.xls", row("g1", "gmv", "成交总额", "METRIC"), row("u1", "uv", "访客数", "METRIC")));

		assertEquals("1", new MetadataBO("g1").getFlag());
		assertEquals(Arrays.asList("g1"), ids(module.searchByKeywords("成交总额", null, null, 0, 10)));
		// The row's refid cell "orders" comes back as a one-element list.
		assertEquals(Arrays.asList("orders"), index.searchDocumentById("u1").getRefid());
		List<List<String>> stored = module.loadManualIndexData();
		assertEquals(2, stored.size());
		assertTrue(stored.contains(Arrays.asList("u1", "uv", "访客数", "访客数说明", "METRIC", "/手工", "手工录入", "orders", "")));

		assertTrue(module.cleanManualIndex());
		// After cleaning, loadManualIndexData gives null, not an empty list.
		assertNull(module.loadManualIndexData());
		assertNull(index.searchDocumentById("g1"));
		assertNotNull("documents of resources stay", index.searchDocumentById("revenue"));
	}

	@Test
	public void rowsWithoutNameOrTypeAreSkippedAndAnEmptyIdEndsTheRead() throws Exception {
		// Row a has no name and b no type, so both are skipped; c is kept; d has an empty id,
		// which ends the read, so e is never stored although it is complete.
		tree.upload("replaceIndex", workbook("rows.xls", row("a", "", "无名称", "METRIC"), row("b", "b", "无类型", ""),
				row("c", "c", "指标C", "METRIC"), row("", "d", "空编号", "METRIC"), row("e", "e", "指标E", "METRIC")));
		List<List<String>> stored = module.loadManualIndexData();
		assertEquals(1, stored.size());
		assertEquals("c", stored.get(0).get(0));
		// Only c is found for the keyword the five aliases share, so skipped rows are not indexed
		// either.
		assertEquals(Arrays.asList("c"), ids(module.searchByKeywords("指标", null, null, 0, 10)));
	}

	@Test
	public void aStoredIdIsUpdatedNotAddedTwice() throws Exception {
		tree.upload("replaceIndex", workbook("rows.xls", row("g1", "gmv", "成交总额", "METRIC")));
		// The second upload reuses id g1 under an upper-case .XLS name, a new name, alias and
		// type; one stored row ends up with the new values, and the index document takes the new
		// type.
		tree.upload("replaceIndex", workbook("again.XLS", row("g1", "gmv2", "成交金额", "ATTRIBUTE")));
		List<List<String>> stored = module.loadManualIndexData();
		assertEquals(1, stored.size());
		assertEquals(Arrays.asList("g1", "gmv2", "成交金额"), stored.get(0).subList(0, 3));
		assertEquals("ATTRIBUTE", index.searchDocumentById("g1").getType());
	}

	@Test
	public void otherFilesAndImportTypesChangeNothing() throws Exception {
		// All three uploads must change nothing: an .xlsx name, the importResource type, and a
		// plain string in place of a file item.
		tree.upload("replaceIndex", workbook("rows.xlsx", row("g1", "gmv", "成交总额", "METRIC")));
		tree.upload("importResource", workbook("rows.xls", row("g1", "gmv", "成交总额", "METRIC")));
		tree.upload("replaceIndex", "rows.xls");
		// Null rather than an empty list shows no row was stored.
		assertNull(module.loadManualIndexData());
		assertNull(index.searchDocumentById("g1"));
	}
}
