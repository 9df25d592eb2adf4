/*
 * Keeps groups, roles and users in lists, and fixes each user's role ids when the user is added.
 * assertCurFunctionAccessible passes when one of the roles granted the function in t_role_func
 * belongs to the current user, and throws BOFException otherwise, including when no current user
 * is set.
 */
package bof.host;

import bof.BOFException;
import bof.catalogtree.ICatalogElement;
import bof.framework.IModule;
import bof.metadata.IReference;
import bof.metadata.assist.CategoryResource;
import bof.metadata.assist.RefResource;
import bof.user.IGroup;
import bof.user.IRole;
import bof.user.IUser;
import bof.usermanager.IUserManagerModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's user manager: groups, roles and users held in memory, and a current
 * user whose roles are granted functions in t_role_func. As the platform's user manager does, it is
 * the metadata module's reference for groups, roles and users, which use nothing.
 */
public class UserManagerModule implements IUserManagerModule, IReference, IModule {
	private final List<Principal> groups = new ArrayList<Principal>();
	private final List<Principal> roles = new ArrayList<Principal>();
	private final List<Principal> users = new ArrayList<Principal>();
	private final Map<String, List<String>> userRoles = new HashMap<String, List<String>>();
	private String currentUser;

	public void activate() {
	}

	public void addGroup(Principal group) {
		groups.add(group);
	}

	public void addRole(Principal role) {
		roles.add(role);
	}

	public void addUser(Principal user, String... roleIds) {
		users.add(user);
		userRoles.put(user.getId(), Arrays.asList(roleIds));
	}

	public void setCurrentUser(String userId) {
		this.currentUser = userId;
	}

	public List<? extends IGroup> getAllGroups() {
		return groups;
	}

	public List<? extends IRole> getAllRoles() {
		return roles;
	}

	public List<? extends IUser> getAllUsers() {
		return users;
	}

	public boolean accept(String type) {
		return "GROUP".equals(type) || "ROLE".equals(type) || "USER".equals(type);
	}

	public RefResource getResource(ICatalogElement element) {
		return new RefResource(null, element.getDesc(), null);
	}

	public void assertCurFunctionAccessible(String funcId) {
		List<String> roleIds = userRoles.getOrDefault(currentUser, new ArrayList<String>());
		try (Connection conn = Framework.getConnection();
				PreparedStatement prep = conn.prepareStatement("select c_roleid from t_role_func where c_funcid=?")) {
			prep.setString(1, funcId);
			ResultSet rs = prep.executeQuery();
			while (rs.next()) {
				if (roleIds.contains(rs.getString(1)))
					return;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		throw new BOFException(ErrorCode.FUNCTION_NOT_ACCESSIBLE).setDetail(funcId);
	}

	enum ErrorCode {
		FUNCTION_NOT_ACCESSIBLE;

		public String toString() {
			return "当前用户无权使用该功能";
		}
	}

	/**
	 * A group, role or user.
	 */
	public static class Principal extends CategoryResource implements IUser, IGroup, IRole {
		private static final long serialVersionUID = 1L;

		public Principal(String id, String name, String alias, String desc) {
			super(id, name, alias, desc, null);
		}
	}
}
