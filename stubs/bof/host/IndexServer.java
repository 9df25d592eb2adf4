package bof.host;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for another back end that serves its index: the JDK's HTTP server, with an index service
 * stand-in of its own, under CONTEXT/vision/IndexServlet. A GET answers the connection test; a POST
 * carries out a call as bof.sdk.ClientConnector sends it, on the service it names, and sends back
 * the result or what was thrown. Arguments: port, context path, index directory; it runs until
 * stopped.
 */
public class IndexServer {

	public static HttpServer start(int port, String context, String indexDirectory) throws IOException {
		IndexService indexService = new IndexService();
		indexService.setIndexDirectory(indexDirectory);
		Map<String, Object> services = Collections.singletonMap("IndexService", indexService);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(context + "/vision/IndexServlet", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("POST".equals(exchange.getRequestMethod())) {
				try (ObjectOutputStream out = new ObjectOutputStream(body)) {
					call(services, exchange.getRequestBody(), out);
				}
			}
			exchange.sendResponseHeaders(200, body.size() == 0 ? -1 : body.size());
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();
		});
		server.start();
		return server;
	}

	private static void call(Map<String, Object> services, InputStream request, ObjectOutputStream out)
			throws IOException {
		boolean returned = false;
		Object result;
		try (ObjectInputStream in = new ObjectInputStream(request)) {
			Object service = services.get((String) in.readObject());
			Method method = service.getClass().getMethod((String) in.readObject(), (Class<?>[]) in.readObject());
			result = method.invoke(service, (Object[]) in.readObject());
			returned = true;
		} catch (InvocationTargetException e) {
			result = e.getCause();
		} catch (Exception e) {
			result = e;
		}
		out.writeBoolean(returned);
		out.writeObject(result);
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("index server at http://localhost:" + server.getAddress().getPort() + args[1]
				+ ", index directory " + args[2]);
	}
}
