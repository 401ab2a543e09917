/*
 * Carries the panel's fault code along with the message. The second constructor builds the message
 * from the code and keeps the underlying cause, and currentSession returns the code.
 */
package app.codec;

import app.core.AppRuntimeException;

/**
 * A fault frame (0xF0 and a four-byte code) that the panel sent in place of a reply.
 */
public final class PanelFaultException extends AppRuntimeException {
	private final int code;

	PanelFaultException(final String message, final int code) {
		super(message);
		this.code = code;
	}

	PanelFaultException(final int code, final Throwable cause) {
		this(ErrorMessages.atsFault(Integer.toString(code)), code);
		initCause(cause);
	}

	/**
	 * The panel's fault code.
	 */
	public final int currentSession() {
		return code;
	}
}
