/*
 * Contract for a framework module, brought into service by calling activate().
 */
package bof.framework;

public interface IModule {
	public void activate();
}
