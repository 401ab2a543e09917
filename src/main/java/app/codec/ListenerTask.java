/*
 * Runs one callback against one listener. An Exception it throws goes to the error handler when
 * one is set and is dropped otherwise.
 */
package app.codec;

import app.core.Progress;

final class ListenerTask implements Runnable {
	private Callback handler;
	private Progress listener;
	private Callback errorHandler;

	ListenerTask (final Callback handler, final Progress listener, final Callback errorHandler) {
		this.handler = handler;
		this.listener = listener;
		this.errorHandler = errorHandler;
	}

	public final void run () {
		try {
			this.handler.accept(listener);
		} catch (final Exception e) {
			if (errorHandler != null) {
				errorHandler.accept(e);
			}
		}
	}
}
