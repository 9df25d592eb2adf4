/*
 * Exposes the framework's configuration, its modules by name, and the servlet context.
 */
package bof.framework;

import java.util.Map;

public interface IFramework {
	public IFrameworkConfiguration getFrameworkConfiguraion();
	public Map<String, IModule> getModules();
	public Object getServletContext();
	IModule getModule(String name);
}
