/*
 * Single-method hook, postActivate, that a type implements for a post-activation step.
 */
package bof.framework;

public interface IPostActivator {
	void postActivate();
}
