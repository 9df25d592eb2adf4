package bof.sdk;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Behind a proxy of a service interface: each call goes to the named service of another back end.
 */
public class RemoteInvocationHandler implements InvocationHandler {
	private final ClientConnector connector;
	private final String serviceName;

	public RemoteInvocationHandler(ClientConnector connector, String serviceName) {
		this.connector = connector;
		this.serviceName = serviceName;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Every method is sent to the server, including toString, equals and hashCode from Object.
		// args is null for a method without arguments.
		return connector.invoke(serviceName, method.getName(), method.getParameterTypes(), args);
	}
}
