package bof.repository;

import bof.util.DBType;
import bof.util.ValueType;

/**
 * DDL for the upgrade tasks. Table and column names are joined into the SQL: fixed literals only.
 */
public class UpgradeHelper {
	private UpgradeHelper() {
	}

	/**
	 * nullables[i] tells whether columns[i] may be null; keys make the primary key.
	 */
	public static String getCreateSQL(DBType type, String table, String[] columns, ValueType[] valueTypes,
			boolean[] nullables, String[] keys) {
		// getCreateSQL(MYSQL, "t", {"a","b"}, {STRING, ASCII}, {false, true}, {"a"}) gives create
		// table t (a varchar(255) not null, b text null, primary key (a)).
		StringBuilder sql = new StringBuilder("create table ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			// valueTypes and nullables are read at each index of columns, so they must be at least
			// as long.
			sql.append(getColumnSQL(type, columns[i], valueTypes[i], nullables[i])).append(", ");
		}
		// keys must not be empty, or the statement ends in primary key ().
		sql.append("primary key (").append(String.join(", ", keys)).append("))");
		return sql.toString();
	}

	public static String getAddColumnSQL(DBType type, String table, String column, ValueType valueType,
			boolean nullable) {
		return "alter table " + table + " add " + getColumnSQL(type, column, valueType, nullable);
	}

	private static String getColumnSQL(DBType type, String column, ValueType valueType, boolean nullable) {
		return column + (valueType == ValueType.ASCII ? " text" : " varchar(255)") + (nullable ? " null" : " not null");
	}
}
