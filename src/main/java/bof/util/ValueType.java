package bof.util;

/**
 * Column kinds of the upgrade helper: STRING a short text, ASCII a long one.
 */
public enum ValueType {
	STRING,
	/**
	 * Becomes a text column; STRING becomes varchar(255).
	 */
	ASCII
}
