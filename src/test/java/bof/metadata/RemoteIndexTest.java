/*
 * Checks that once MetadataModule is pointed at an index server URL its rebuilds, searches and
 * document edits go to that server's index instead of the local one, and that pointing it back
 * restores the local index. Invalid or unreachable URLs must be refused and leave the local index
 * in use.
 */
package bof.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import bof.host.IndexServer;
import bof.index.IndexStatus;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RemoteIndexTest extends HostTestCase {
	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the JDK server pick a free port, so the URL is built from the port actually
		// bound.
		server = IndexServer.start(0, "/bi", temp.newFolder("server").getPath());
		url = "http://localhost:" + server.getAddress().getPort() + "/bi";
	}

	@After
	public void stopServer() {
		// Clears the URL before the server stops, so the module is not left pointing at a dead
		// address.
		module.setIndexServerUrl("");
		server.stop(0);
	}

	@Test
	public void theModuleRunsOnTheServersIndex() throws Exception {
		// The local rebuild comes first, so the EMPTY status below can only come from the fresh
		// server directory.
		module.rebuildAllIndex();
		module.setIndexServerUrl(url);
		assertEquals(IndexStatus.EMPTY, module.getIndexStatus());
		assertEquals("the server has never been rebuilt", "重建索引", module.getRebuildIndexPercent());
		module.rebuildAllIndex();
		assertEquals(IndexStatus.AVAILABLE, module.getIndexStatus());
		assertEquals("重建索引(完成)", module.getRebuildIndexPercent());
		assertEquals(Arrays.asList("revenue", "dashboard", "kpi", "kpi2"), ids(module.searchByKeywords("报表", null, null, 0, 10)));
		assertEquals("4", module.presearch("报表", null, null).get(0));
		assertEquals(Arrays.asList("revenue", "orders"),
				ids(module.searchByReferenced(res("dashboard", "REPORT"), new ArrayList<String>())));
		module.deleteDocument("kpi2");
		module.addCategoryResource(res("ops", "ROLE"));
		assertEquals(Arrays.asList("kpi"), ids(module.searchByKeywords("指标报表", null, null, 0, 10)));
		module.addDocument("kpi2");
		assertEquals(Arrays.asList("kpi", "kpi2"), ids(module.searchByKeywords("指标报表", null, null, 0, 10)));
		module.deleteDocument("kpi2");
		String serverDir = temp.newFolder("server2").getPath();
		module.setIndexDirectory(serverDir);
		assertEquals(serverDir, module.getIndexDirectory());

		// kpi2 is still present and ops absent locally, which proves the delete and the add
		// reached only the server.
		assertNotNull("the local index stays as it was", index.searchDocumentById("kpi2"));
		assertNull(index.searchDocumentById("ops"));
		module.setIndexServerUrl("");
		// With the URL cleared, the local index rebuilt at the start answers again.
		assertEquals(Arrays.asList("kpi", "kpi2"), ids(module.searchByKeywords("指标报表", null, null, 0, 10)));
	}

	@Test
	public void badOrDeadAddressesKeepTheLocalIndex() throws Exception {
		assertFails(MetadataErrorCode.INDEX_SERVER_URL_INVALID, () -> module.setIndexServerUrl("ftp://localhost/bi"));
		assertFails(MetadataErrorCode.INDEX_SERVER_URL_INVALID, () -> module.setIndexServerUrl(url + "/more"));
		int deadPort;
		// The port is bound and released at once, so nothing should be listening on it when the
		// connection is tried.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		assertFails(MetadataErrorCode.INDEX_SERVER_CONNECT_FAIL,
				() -> module.setIndexServerUrl("http://localhost:" + deadPort + "/bi"));
		// After the failed attempts the add still lands in the local index.
		module.addCategoryResource(res("ops", "ROLE"));
		assertNotNull(index.searchDocumentById("ops"));
	}

	@Test
	public void filterTypesReadTheServersIndex() {
		module.setIndexServerUrl(url);
		module.rebuildAllIndex();
		assertEquals(Arrays.asList(Arrays.asList("TABLE"), Arrays.asList("REPORT")),
				module.getFilterTypes(res("revenue", "REPORT")));
	}
}
