/*
 * A user-manager user, read by id, name, alias and description.
 */
package bof.user;

public interface IUser {
	String getId();

	String getName();

	String getAlias();

	String getDesc();
}
