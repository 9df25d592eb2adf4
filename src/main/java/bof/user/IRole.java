/*
 * A user-manager role, read by id, name, alias and description.
 */
package bof.user;

public interface IRole {
	String getId();

	String getName();

	String getAlias();

	String getDesc();
}
