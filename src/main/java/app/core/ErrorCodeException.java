/*
 * IllegalStateException carrying a numeric code, whose message is the internal-error text
 * formatted from that code.
 */
package app.core;

public class ErrorCodeException extends IllegalStateException {
	private final int code;
	public ErrorCodeException (final int code) {
		this(code, null);
	}

	public ErrorCodeException (final int code, final Throwable cause) {
		super(Messages.internalError(code), cause);
		this.code = code;
	}
}
