package bof.repository;

import bof.util.DBType;

import java.sql.Connection;

/**
 * One step of a module's install or upgrade: it brings the module's tables to getNewVersion.
 */
public abstract class UpgradeTask {
	/**
	 * Answers false when the step failed.
	 */
	public abstract boolean doUpgrade(Connection conn, DBType type);

	/**
	 * The version the module's tables are at once doUpgrade succeeds, e.g. 0.0.6.
	 */
	public abstract String getNewVersion();
}
