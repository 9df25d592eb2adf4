package bof.host;

import bof.framework.IFramework;
import bof.framework.IFrameworkConfiguration;
import bof.framework.IModule;
import bof.index.IDocument;
import bof.metadata.MetadataModule;
import bof.metadata.upgrade.UpgradeTask_New;
import bof.repository.UpgradeTask;
import bof.util.DBType;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform that loads the module. start() reads the settings (system properties
 * bof.db.url, bof.db.user, bof.db.password, bof.index.dir, bof.index.server), creates the platform
 * tables the upgrade tasks write to, runs the module's upgrade chain, creates the stand-in modules,
 * hands them to MetadataModule and activates it. main is the example: it indexes a few resources,
 * uploads the .xls file named by bof.import as the hand-entered index rows, and prints the hits for
 * the words given.
 */
public class Framework implements IFramework {
	private static final String VERSION_KEY = "MODULE_VERSION_bof.metadata";
	private static Framework running;

	private static final String DB_URL = System.getProperty("bof.db.url", "jdbc:mariadb://localhost:3306/test");
	private static final String DB_USER = System.getProperty("bof.db.user", "root");
	private static final String DB_PASSWORD = System.getProperty("bof.db.password", "");
	private final Map<String, IModule> modules = new LinkedHashMap<String, IModule>();

	/**
	 * Installs or upgrades the module's tables; the modules are created once a JVM, later starts
	 * give back the running framework.
	 */
	public static synchronized Framework start() throws SQLException {
		Framework framework = running == null ? new Framework() : running;
		framework.install();
		if (running == null) {
			framework.startModules();
			running = framework;
		}
		return running;
	}

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
	}

	private void install() throws SQLException {
		try (Connection conn = getConnection(); Statement stat = conn.createStatement()) {
			stat.executeUpdate("create table if not exists t_funclist (c_funcid varchar(255) not null primary key, "
					+ "c_funcname varchar(255), c_funcalias varchar(255), c_funcdesc varchar(255), "
					+ "c_sysid varchar(255), c_pfuncid varchar(255))");
			stat.executeUpdate("create table if not exists t_role_func (c_roleid varchar(255) not null, "
					+ "c_funcid varchar(255) not null, primary key (c_roleid, c_funcid))");
			stat.executeUpdate("create table if not exists t_systemconfig (c_key varchar(255) not null primary key, "
					+ "c_value text)");
			String version = null;
			try (PreparedStatement prep = conn.prepareStatement("select c_value from t_systemconfig where c_key=?")) {
				prep.setString(1, VERSION_KEY);
				ResultSet rs = prep.executeQuery();
				if (rs.next())
					version = rs.getString(1);
			}
			UpgradeTask task = version == null ? new UpgradeTask_New() : nextTask(version);
			while (task != null) {
				if (!task.doUpgrade(conn, DBType.MYSQL))
					throw new IllegalStateException("upgrade of bof.metadata to " + task.getNewVersion() + " failed");
				try (PreparedStatement prep = conn.prepareStatement(
						"insert into t_systemconfig(c_key,c_value) values(?,?) on duplicate key update c_value=?")) {
					prep.setString(1, VERSION_KEY);
					prep.setString(2, task.getNewVersion());
					prep.setString(3, task.getNewVersion());
					prep.executeUpdate();
				}
				task = nextTask(task.getNewVersion());
			}
		}
	}

	/**
	 * The task named after the installed version, or null when there is none.
	 */
	private static UpgradeTask nextTask(String version) {
		try {
			return (UpgradeTask) Class.forName("bof.metadata.upgrade.UpgradeTask_" + version.replace('.', '_'))
					.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void startModules() {
		DAOModule daoModule = new DAOModule(DB_URL, DB_USER, DB_PASSWORD);
		CatalogTreeModule catalogTreeModule = new CatalogTreeModule();
		UserManagerModule userManagerModule = new UserManagerModule();
		IndexService indexService = new IndexService();
		userManagerModule.addGroup(new UserManagerModule.Principal("ALL_USERS", "all", "全体用户", null));
		userManagerModule.addRole(new UserManagerModule.Principal("ADMINS", "admins", "系统管理员", null));
		userManagerModule.addUser(new UserManagerModule.Principal("admin", "admin", "管理员", null), "ADMINS");
		userManagerModule.setCurrentUser("admin");

		MetadataModule module = MetadataModule.getInstance();
		modules.put("DAOModule", daoModule);
		modules.put("CatalogTreeModule", catalogTreeModule);
		modules.put("UserManagerModule", userManagerModule);
		modules.put("IndexService", indexService);
		modules.put("MetadataModule", module);
		module.setFramework(this);
		module.setDaoModule(daoModule);
		module.setCatalogTreeModule(catalogTreeModule);
		module.setUserManagerModule(userManagerModule);
		module.setIndexService(indexService);
		module.activate();
		module.registerReference(userManagerModule);
		module.setIndexServerUrl(System.getProperty("bof.index.server", ""));
		module.setIndexDirectory(System.getProperty("bof.index.dir", "target/index"));
	}

	public IModule getModule(String name) {
		return modules.get(name);
	}

	public Map<String, IModule> getModules() {
		return modules;
	}

	/**
	 * The stand-in has no configuration files.
	 */
	public IFrameworkConfiguration getFrameworkConfiguraion() {
		return null;
	}

	public Object getServletContext() {
		return null;
	}

	public static void main(String[] args) throws Exception {
		Framework framework = start();
		CatalogTreeModule tree = (CatalogTreeModule) framework.getModule("CatalogTreeModule");
		tree.add("sales", null, "sales", "销售分析", "销售分析目录", "FOLDER", null);
		tree.add("orders", "sales", "orders", "订单明细 Orders", "每月的订单明细表", "TABLE", null);
		tree.add("revenue", "sales", "revenue", "收入报表 Revenue", "按月汇总订单的收入", "REPORT", "orders");
		tree.add("dashboard", "sales", "dashboard", "销售仪表盘", "收入与订单一览", "REPORT", "revenue,orders");
		MetadataModule module = MetadataModule.getInstance();
		module.registerReference(new ResourceReference(tree, "FOLDER", "TABLE", "REPORT"));
		module.rebuildAllIndex();
		String xls = System.getProperty("bof.import");
		if (xls != null) {
			FileItem upload = new DiskFileItemFactory().createItem("file", "application/vnd.ms-excel", false,
					new File(xls).getName());
			try (OutputStream out = upload.getOutputStream()) {
				Files.copy(Paths.get(xls), out);
			}
			tree.upload("replaceIndex", upload);
		}
		List<IDocument> hits = module.searchByKeywords(String.join(" ", args), null, null, 0, 20);
		System.out.println(hits.size() + " hit(s) for '" + String.join(" ", args) + "':");
		for (IDocument doc : hits)
			System.out.println(doc.getType() + "\t" + doc.getAlias() + "\t" + doc.getPath());
	}
}
