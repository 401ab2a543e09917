/*
 * Callback that delivers a captured error and its event source to the ErrorListener given as its
 * argument.
 */
package app.codec;

import app.core.ErrorListener;
import app.core.EventSource;

final class ErrorNotifier implements Callback {
	private EventSource sink;
	private Throwable error;
	ErrorNotifier(final EventSource sink, final Throwable error) {
		this.sink = sink;
		this.error = error;
	}

	@Override
	public final void accept(final Object listener) {
		((ErrorListener) listener).onFailure(sink, error);
	}
}
