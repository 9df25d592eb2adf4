package bof.usermanager;

import bof.user.IGroup;
import bof.user.IRole;
import bof.user.IUser;

import java.util.List;

/**
 * A refused check's message names the function id; the tests match on it.
 */
public interface IUserManagerModule {
	List<? extends IGroup> getAllGroups();

	List<? extends IRole> getAllRoles();

	List<? extends IUser> getAllUsers();

	/**
	 * Throws a BOFException when no role of the current user is granted the function.
	 */
	void assertCurFunctionAccessible(String funcId);
}
