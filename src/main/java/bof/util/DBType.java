package bof.util;

/**
 * The database the platform runs on.
 */
public enum DBType {
	/** MySQL and MariaDB. */
	MYSQL
}
