package bof;

/**
 * Unchecked exception of the platform: its message is the text of an error code, followed by a
 * detail when one is set.
 */
public class BOFException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Enum<?> code;
	private String detail;

	public BOFException(Enum<?> code) {
		this.code = code;
	}

	public BOFException(Enum<?> code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public BOFException setDetail(String detail) {
		this.detail = detail;
		return this;
	}

	/**
	 * The code's text always comes first, so callers can match it as a prefix. A null detail adds
	 * nothing after it.
	 */
	public String getMessage() {
		return detail == null ? code.toString() : code + ": " + detail;
	}
}
