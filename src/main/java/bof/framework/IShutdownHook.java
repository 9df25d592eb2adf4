/*
 * Single-method hook whose shutdown() is implemented for cleanup at shutdown.
 */
package bof.framework;

public interface IShutdownHook {
	public void shutdown();
}
