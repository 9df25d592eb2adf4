/*
 * A user-manager group, read by id, name, alias and description.
 */
package bof.user;

public interface IGroup {
	String getId();

	String getName();

	String getAlias();

	String getDesc();
}
