/*
 * Single-method hook, afterStartup, for code to run after framework startup.
 */
package bof.framework;

public interface IFrameworkListener {
	void afterStartup();
}
