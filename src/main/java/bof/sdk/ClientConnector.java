package bof.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client side of calling a service of another back end over HTTP at url + servletPath. A GET is
 * the connection test; a call is a POST of the service name, method name, parameter types and
 * arguments, Java-serialized, answered by a flag (true: a result, false: a thrown exception) and
 * that object.
 */
public class ClientConnector {
	private static final int DEFAULT_TIMEOUT = 5000;

	private final String url;
	private final boolean keepAlive;

	/**
	 * keepAlive: whether the HTTP connection may be kept open for the next call.
	 */
	public ClientConnector(String url, String servletPath, boolean keepAlive) {
		// The two parts are joined as they are; no slash is added between them.
		this.url = url + servletPath;
		this.keepAlive = keepAlive;
	}

	/**
	 * Whether the server answers within timeoutMillis (null: a default). When it does not, throws
	 * if throwOnFail is set, else answers false.
	 */
	public boolean testConnection(Integer timeoutMillis, boolean throwOnFail) {
		try {
			// null gives 5000 ms for both the connect and the read timeout.
			HttpURLConnection conn = open(timeoutMillis == null ? DEFAULT_TIMEOUT : timeoutMillis);
			int code = conn.getResponseCode();
			// Closing the body lets the connection be reused. For an error status getInputStream
			// throws, and the catch below handles it.
			conn.getInputStream().close();
			if (code == HttpURLConnection.HTTP_OK)
				return true;
			throw new IOException("HTTP " + code + " from " + url);
		} catch (IOException e) {
			if (throwOnFail)
				throw new UncheckedIOException(e);
			return false;
		}
	}

	/**
	 * Calls the method of the named service on the server: gives back its result, or throws again
	 * what it threw.
	 */
	public Object invoke(String serviceName, String methodName, Class<?>[] parameterTypes, Object[] args)
			throws Throwable {
		// 0 means no timeout: a call waits as long as the server takes.
		HttpURLConnection conn = open(0);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The stream must be closed, which sends the whole request, before the answer is read.
		try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
			out.writeObject(serviceName);
			out.writeObject(methodName);
			out.writeObject(parameterTypes);
			out.writeObject(args);
		}
		try (InputStream is = conn.getInputStream(); ObjectInputStream in = new ObjectInputStream(is)) {
			boolean returned = in.readBoolean();
			Object result = in.readObject();
			// A false flag means the object is what the remote method threw; it is rethrown
			// unchanged.
			if (!returned)
				throw (Throwable) result;
			return result;
		}
	}

	private HttpURLConnection open(int timeoutMillis) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeoutMillis);
		conn.setReadTimeout(timeoutMillis);
		// close asks the server to end the connection after this exchange.
		conn.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
		return conn;
	}
}
