/*
 * Runs the metadata module against the database and the tree, users and index set up by
 * HostTestCase. It covers the install chain and a second start that leaves the tables as they are.
 * It also checks full rebuilds and how they fail, keyword paging and filters, and adding and
 * deleting single documents together with the resources they use. The rest covers reference
 * searches, index status across directory switches, permission filtering, and what a rebuilding or
 * invalid index does to searches and adds.
 */
package bof.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bof.BOFException;
import bof.catalogtree.ResourceStatus;
import bof.host.Framework;
import bof.host.UserManagerModule;
import bof.index.IDocument;
import bof.index.IndexStatus;
import bof.metadata.assist.CategoryResource;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MetadataModuleTest extends HostTestCase {

	/**
	 * Renders each row as values joined by | and ended by a newline, so whole tables compare as
	 * one string; a null column appears as the text null.
	 */
	private static String dump(Connection conn, String sql) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (Statement stat = conn.createStatement(); ResultSet rs = stat.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(rs.getString(i)).append(i == rs.getMetaData().getColumnCount() ? "\n" : "|");
			}
		}
		return sb.toString();
	}

	@Test
	public void installRunsTheUpgradeChainOnceToVersion006() throws Exception {
		// Drops again, then seeds an index directory setting and the parent function row with
		// placeholder texts under TOOLS, to see what the install does with existing rows.
		dropTables();
		try (Connection conn = Framework.getConnection(); Statement stat = conn.createStatement()) {
			stat.executeUpdate("create table t_systemconfig (c_key varchar(255) not null primary key, c_value text)");
			stat.executeUpdate("insert into t_systemconfig values ('INDEX_SAVE_DIRECTORY', '/old/index')");
			stat.executeUpdate("create table t_funclist (c_funcid varchar(255) not null primary key, c_funcname varchar(255), "
					+ "c_funcalias varchar(255), c_funcdesc varchar(255), c_sysid varchar(255), c_pfuncid varchar(255))");
			stat.executeUpdate("insert into t_funclist values ('MANAGE_METADATAANALYSIS', 'x', 'x', 'x', 'DEFAULT_SYS', 'TOOLS')");
		}
		Framework.start();
		try (Connection conn = Framework.getConnection()) {
			String all = "select * from t_funclist order by c_funcid;select * from t_role_func order by c_funcid;select * from t_systemconfig";
			String before = "";
			for (String sql : all.split(";"))
				before += dump(conn, sql);
			// After start the parent function has its texts reset and its parent set to MANAGE.
			// Three child functions are added and granted to ADMINS. The config table holds only
			// the module version 0.0.6, and the seeded INDEX_SAVE_DIRECTORY row is gone.
			assertEquals("MANAGE_METADATAANALYSIS|元数据分析|元数据分析|元数据分析|DEFAULT_SYS|MANAGE\n"
					+ "MANAGE_METADATAANALYSIS_METADATASEARCH|元数据搜索|元数据搜索|元数据搜索|DEFAULT_SYS|MANAGE_METADATAANALYSIS\n"
					+ "MANAGE_METADATAANALYSIS_REBUILDINDEX|重建索引|重建索引|重建索引|DEFAULT_SYS|MANAGE_METADATAANALYSIS\n"
					+ "MANAGE_METADATAANALYSIS_REPLACEINDEX|补录索引|补录索引|补录索引|DEFAULT_SYS|MANAGE_METADATAANALYSIS\n"
					+ "ADMINS|MANAGE_METADATAANALYSIS_METADATASEARCH\n"
					+ "ADMINS|MANAGE_METADATAANALYSIS_REBUILDINDEX\n"
					+ "ADMINS|MANAGE_METADATAANALYSIS_REPLACEINDEX\n"
					+ "MODULE_VERSION_bof.metadata|0.0.6\n", before);
			// Pins the ordinal order of the columns, with c_affid after c_flag, not just their
			// names.
			assertEquals("c_id|c_name|c_alias|c_desc|c_type|c_path|c_content|c_refid|c_flag|c_affid\n",
					dump(conn, "select group_concat(column_name order by ordinal_position separator '|') from "
							+ "information_schema.columns where table_schema=database() and table_name='t_metadata'"));

			// A second start must return the same framework and leave all three tables unchanged.
			assertTrue(Framework.start() == framework);
			String after = "";
			for (String sql : all.split(";"))
				after += dump(conn, sql);
			assertEquals(before, after);
		}
	}

	@Test
	public void rebuildIndexesResourcesUsersAndManualRows() throws Exception {
		try (Connection conn = Framework.getConnection(); Statement stat = conn.createStatement()) {
			// A hand-entered row with flag '1', inserted by SQL, must be indexed by the rebuild
			// next to tree resources and user-manager entries.
			stat.executeUpdate("insert into t_metadata(c_id,c_name,c_alias,c_type,c_flag) values ('t1','cust','客户表','TABLE','1')");
		}
		module.rebuildAllIndex();
		// Includes the extras m1, m2 and conn, which are not tree nodes.
		for (String id : Arrays.asList("sales", "orders", "revenue", "dashboard", "kpi", "kpi2", "m1", "m2", "conn",
				"ALL_USERS", "ADMINS", "admin", "t1"))
			assertNotNull(id, index.searchDocumentById(id));
		assertNull("deny-listed type", index.searchDocumentById("ds"));
		// The path follows the tree chain sales, ds, orders.
		assertEquals("/sales/ds/orders", index.searchDocumentById("orders").getPath());
		assertEquals(Arrays.asList("orders"), index.searchDocumentById("revenue").getRefid());
		// The module reports a finished rebuild as a text label, while the index service's own
		// percent is an int.
		assertEquals("重建索引(完成)", module.getRebuildIndexPercent());

		try (Connection conn = Framework.getConnection(); Statement stat = conn.createStatement()) {
			stat.executeUpdate("drop table t_metadata");
		}
		// With t_metadata dropped, the next rebuild fails with ADD_DOCUMENT_FAIL.
		assertFails(MetadataErrorCode.ADD_DOCUMENT_FAIL, () -> module.rebuildAllIndex());

		// A user without the rebuild function is refused, and the message names the function id.
		users.addUser(new UserManagerModule.Principal("guest", "guest", "访客", null));
		users.setCurrentUser("guest");
		try {
			module.rebuildAllIndex();
			fail("a user without the function rebuilt the index");
		} catch (BOFException e) {
			assertTrue(e.getMessage().contains("MANAGE_METADATAANALYSIS_REBUILDINDEX"));
		}
	}

	@Test
	public void searchByKeywordsPagesAndFilters() {
		module.rebuildAllIndex();
		// revenue, dashboard, kpi and kpi2 all match; a page size of 3 gives the first three in
		// that order.
		List<IDocument> first = module.searchByKeywords("报表", null, null, 0, 3);
		assertEquals(Arrays.asList("revenue", "dashboard", "kpi"), ids(first));
		// The next page starts one past the docOrder of the last hit shown, here kpi's, which
		// leaves only kpi2.
		List<IDocument> next = module.searchByKeywords("报表", null, null, first.get(2).getDocOrder() + 1, 3);
		assertEquals(Arrays.asList("kpi2"), ids(next));
		assertEquals(Arrays.asList("kpi2"), ids(module.searchByKeywords("报表", null, null, -1, 3)));
		// The type list keeps only the METRIC_REPORT hits.
		assertEquals(Arrays.asList("kpi", "kpi2"),
				ids(module.searchByKeywords("报表", Arrays.asList("METRIC_REPORT"), null, 0, 10)));
		// The folder path keeps only hits under /sales/ds.
		assertEquals(Arrays.asList("orders"), ids(module.searchByKeywords("订单", null, "/sales/ds", 0, 10)));
		// Space-separated keywords must all match. revenue holds 收入 in its alias and 月度 in its
		// description. dashboard's description holds 收入 but not 月度, so it is left out.
		assertEquals(Arrays.asList("revenue"), ids(module.searchByKeywords("收入 月度", null, null, 0, 10)));
		// presearch's first element is the hit count, as a string.
		assertEquals("4", module.presearch("报表", null, null).get(0));
	}

	@Test
	public void addAndDeleteDocuments() throws Exception {
		// A role given as a plain resource, outside the tree, is indexed at once.
		module.addCategoryResource(res("ops", "ROLE"));
		assertNotNull(index.searchDocumentById("ops"));
		// Adding kpi and kpi2 also indexes their metrics; adding ds indexes its extra conn but not
		// ds itself.
		module.addDocument("kpi");
		module.addDocument("kpi2");
		module.addDocument("ds");
		assertNotNull(index.searchDocumentById("m1"));
		assertNotNull("extra resource of a deny-listed type", index.searchDocumentById("conn"));
		assertNull(index.searchDocumentById("ds"));

		// Deleting kpi drops m1, which kpi alone uses, and keeps m2 while kpi2 still uses it;
		// deleting kpi2 then drops m2.
		module.deleteDocument("kpi");
		assertNull(index.searchDocumentById("kpi"));
		assertNull("used by kpi alone", index.searchDocumentById("m1"));
		assertNotNull("still used by kpi2", index.searchDocumentById("m2"));
		module.deleteDocument("kpi2");
		assertNull(index.searchDocumentById("m2"));
	}

	@Test
	public void referenceSearches() {
		module.rebuildAllIndex();
		CategoryResource orders = res("orders", "TABLE");
		CategoryResource dashboard = res("dashboard", "REPORT");
		// A null type list gives one step, while an empty list walks the whole chain: orders is
		// used by revenue, and revenue by dashboard.
		assertEquals(Arrays.asList("revenue"), ids(module.searchReferringTo(orders, null)));
		// recursive, sorted by type, then by the pinyin of the alias: 汇总 (hui) before 收入 (shou)
		assertEquals(Arrays.asList("dashboard", "revenue"), ids(module.searchReferringTo(orders, new ArrayList<String>())));
		assertEquals(Arrays.asList("revenue"), ids(module.searchByReferenced(dashboard, null)));
		// Other direction: dashboard uses revenue, which uses orders.
		assertEquals(Arrays.asList("revenue", "orders"), ids(module.searchByReferenced(dashboard, new ArrayList<String>())));
		// The type list trims the full chain to TABLE, leaving orders.
		assertEquals(Arrays.asList("orders"), ids(module.searchByReferenced(dashboard, Arrays.asList("TABLE"))));
		// getRelated matches one step of searchByReferenced and getAllRelated the whole chain.
		assertEquals(Arrays.asList("revenue"), ids(module.getRelated(dashboard, null)));
		assertEquals(Arrays.asList("revenue", "orders"), ids(module.getAllRelated(dashboard, null)));
		// For ds the result is orders, its child in the tree, although ds uses nothing.
		assertEquals(Arrays.asList("orders"), ids(module.getAllRelated(res("ds", "DATASOURCES"), null)));
		// Two lists: the type of orders, which revenue uses, then the type of dashboard, which
		// uses revenue.
		assertEquals(Arrays.asList(Arrays.asList("TABLE"), Arrays.asList("REPORT")),
				module.getFilterTypes(res("revenue", "REPORT")));
	}

	@Test
	public void indexStatusDirectoryAndCommit() throws Exception {
		// Kept so the test can switch back to this folder later.
		String dir = module.getIndexDirectory();
		// A new folder reads EMPTY until the first rebuild makes it AVAILABLE.
		assertEquals(IndexStatus.EMPTY, module.getIndexStatus());
		module.rebuildAllIndex();
		assertEquals(IndexStatus.AVAILABLE, module.getIndexStatus());
		module.addCategoryResource(res("ops", "ROLE"));
		// Commits so ops is in the first folder before the switch; the search after switching back
		// finds it there.
		module.commit();

		// Another new folder reads EMPTY; switching back reopens the first index with ops still
		// found and the status AVAILABLE.
		module.setIndexDirectory(temp.newFolder("other").getPath());
		assertEquals(IndexStatus.EMPTY, module.getIndexStatus());
		module.setIndexDirectory(dir);
		assertEquals(dir, module.getIndexDirectory());
		assertEquals(Arrays.asList("ops"), ids(module.searchByKeywords("ops", null, null, 0, 10)));
		assertEquals(IndexStatus.AVAILABLE, module.getIndexStatus());
	}

	@Test
	public void permissionFilterHidesWhatTheUserMayNotSee() {
		module.rebuildAllIndex();
		// Three reports added after the rebuild: one the user may not read, one HIDDEN, one
		// IMPORTWAITING; none may show up in the hits.
		tree.add("secret", "sales", "secret", "机密报表", null, "REPORT", null).setReadable(false);
		tree.add("hidden", "sales", "hidden", "隐藏报表", null, "REPORT", null).setStatus(ResourceStatus.HIDDEN);
		tree.add("waiting", "sales", "waiting", "待导入报表", null, "REPORT", null).setStatus(ResourceStatus.IMPORTWAITING);
		for (String id : Arrays.asList("secret", "hidden", "waiting"))
			module.addDocument(id);
		assertEquals(Arrays.asList("revenue", "dashboard", "kpi", "kpi2"),
				ids(module.searchByKeywords("报表", null, null, 0, 10)));
		// presearch's count leaves them out too: still 4.
		assertEquals("4", module.presearch("报表", null, null).get(0));
		assertEquals("of the user manager entries only roles", Arrays.asList("ADMINS"),
				ids(module.searchByKeywords("admin", null, null, 0, 10)));
		assertEquals("metrics need no permission", Arrays.asList("m1"),
				ids(module.searchByKeywords("销售额合计", null, null, 0, 10)));
	}

	@Test
	public void rebuildingIndexRefusesSearchesButTakesDocuments() {
		// While reindexing, a search and a new rebuild both throw INDEX_STATUS_REBUILDING, but
		// addDocument still indexes.
		index.setReindexing(true);
		assertFails(MetadataErrorCode.INDEX_STATUS_REBUILDING, () -> module.searchByKeywords("报表", null, null, 0, 10));
		assertFails(MetadataErrorCode.INDEX_STATUS_REBUILDING, () -> module.rebuildAllIndex());
		module.addDocument("revenue");
		assertNotNull(index.searchDocumentById("revenue"));
	}

	@Test
	public void invalidIndexRefusesSearchesAndSkipsDocuments() throws Exception {
		File dir = temp.newFolder("broken");
		// A file that is not an index makes the folder INVALID; searches then throw, and
		// addDocument returns without error but indexes nothing.
		Files.write(new File(dir, "index.ser").toPath(), "not an index".getBytes());
		module.setIndexDirectory(dir.getPath());
		assertEquals(IndexStatus.INVALID, module.getIndexStatus());
		assertFails(MetadataErrorCode.INDEX_STATUS_INVALID, () -> module.searchByReferenced(res("revenue", "REPORT"), null));
		module.addDocument("revenue");
		assertNull(index.searchDocumentById("revenue"));
	}
}
