/*
 * Callback that passes the new enabled flag and the captured event source to the EnabledListener
 * given as its argument.
 */
package app.codec;

import app.core.EnabledListener;
import app.core.EventSource;

final class EnabledNotifier implements Callback {
	private boolean enabled;
	private EventSource sink;
	EnabledNotifier (final boolean enabled, final EventSource sink) {
		this.enabled = enabled;
		this.sink = sink;
	}

	@Override
	final public void accept(final Object listener) {
		((EnabledListener) listener).onEnabledChanged(sink, enabled);
	}
}
