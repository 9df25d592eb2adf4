/*
 * Base class of the metadata tests. Before each test it drops the module's tables and only then
 * starts the framework. It looks up the tree, user manager and index modules, signs in admin,
 * clears any reindexing flag and points the module at a new temporary index folder. The tree is
 * then refilled. The resource reference lives in a static field, so it is built and registered
 * only on the first test. Helpers make plain resources, check BOFException codes and list document
 * ids.
 */
package bof.metadata;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bof.BOFException;
import bof.host.CatalogTreeModule;
import bof.host.Framework;
import bof.host.IndexService;
import bof.host.ResourceReference;
import bof.host.UserManagerModule;
import bof.index.IDocument;
import bof.metadata.assist.CategoryResource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the module through the host stand-in on freshly dropped tables, with an empty local index
 * in a new directory, and a tree of resources that use one another.
 */
public abstract class HostTestCase {
	/**
	 * Static: later tests keep the reference made on the first one, bound to the tree object it
	 * was built with.
	 */
	private static ResourceReference reference;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected Framework framework;
	protected MetadataModule module;
	protected CatalogTreeModule tree;
	protected UserManagerModule users;
	protected IndexService index;

	@Before
	public void startHost() throws Exception {
		// Must run before Framework.start so each test begins without rows left by an earlier one.
		dropTables();
		framework = Framework.start();
		module = MetadataModule.getInstance();
		tree = (CatalogTreeModule) framework.getModule("CatalogTreeModule");
		users = (UserManagerModule) framework.getModule("UserManagerModule");
		index = (IndexService) framework.getModule("IndexService");
		users.setCurrentUser("admin");
		// rebuildingIndexRefusesSearchesButTakesDocuments sets this true, so every test resets it.
		index.setReindexing(false);
		module.setIndexServerUrl("");
		module.setIndexDirectory(temp.newFolder("index").getPath());
		// Cleared first; each add names an already added parent, so sales comes before ds, and ds
		// before orders.
		tree.clear();
		// The second argument is the parent and the last one the comma-separated ids the resource
		// uses: dashboard uses revenue, which uses orders, the chain the reference searches walk.
		tree.add("sales", null, "sales", "销售分析", "销售目录", "FOLDER", null);
		tree.add("ds", "sales", "ds", "数据源", "数据源目录", "DATASOURCES", null);
		tree.add("orders", "ds", "orders", "订单表", "订单明细", "TABLE", null);
		tree.add("revenue", "sales", "revenue", "收入报表", "月度收入", "REPORT", "orders");
		tree.add("dashboard", "sales", "dashboard", "汇总报表", "汇总收入", "REPORT", "revenue");
		tree.add("kpi", "sales", "kpi", "指标报表", "销售额指标", "METRIC_REPORT", "m1,m2");
		tree.add("kpi2", "sales", "kpi2", "指标报表二", "利润指标", "METRIC_REPORT", "m2");
		if (reference == null) {
			// The extras attach the connection under ds and the metrics m1 and m2 under kpi,
			// resources the tree does not hold as nodes.
			reference = new ResourceReference(tree, "FOLDER", "TABLE", "REPORT", "DATASOURCES", "METRIC_REPORT");
			reference.addExtra("ds", new CategoryResource("conn", "conn", "主库连接", "数据库连接", "DATASOURCE"));
			reference.addExtra("kpi", new CategoryResource("m1", "sum", "销售额", "销售额合计", "METRIC"));
			reference.addExtra("kpi", new CategoryResource("m2", "profit", "利润", "利润合计", "METRIC"));
			module.registerReference(reference);
		}
	}

	protected void dropTables() throws SQLException {
		try (Connection conn = Framework.getConnection(); Statement stat = conn.createStatement()) {
			// One MySQL statement drops all four tables; "if exists" lets it pass when some are
			// absent.
			stat.executeUpdate("drop table if exists t_metadata, t_funclist, t_role_func, t_systemconfig");
		}
	}


	/**
	 * id, name and alias are all the given id; the description is null.
	 */
	protected static CategoryResource res(String id, String type) {
		return new CategoryResource(id, id, id, null, type);
	}

	/**
	 * Passes only when job throws a BOFException whose message starts with the code's text, which
	 * BOFException.getMessage puts first. The AssertionError from fail is not caught, so a job
	 * that throws nothing fails the test.
	 */
	protected static void assertFails(MetadataErrorCode code, Runnable job) {
		try {
			job.run();
			fail("expected " + code.name());
		} catch (BOFException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(code.toString()));
		}
	}

	/**
	 * Keeps the documents' order, so assertions on the list also check ranking.
	 */
	protected static List<String> ids(List<IDocument> docs) {
		List<String> ids = new ArrayList<String>();
		for (IDocument doc : docs)
			ids.add(doc.getId());
		return ids;
	}
}
