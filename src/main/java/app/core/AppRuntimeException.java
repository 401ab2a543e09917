/*
 * Unchecked exception offering the standard no-argument, message and cause constructors.
 */
package app.core;

public class AppRuntimeException extends RuntimeException {
	public AppRuntimeException() {
		super();
	}
	public AppRuntimeException(final String message) {
		super(message);
	}

	public AppRuntimeException(final Throwable t) {
		super(t);
	}
}
