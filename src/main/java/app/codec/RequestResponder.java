/*
 * Asks one RequestListener to handle the shared request and wakes the waiting dispatcher once the
 * outcome is settled.
 */
package app.codec;

import app.core.Device;
import app.core.EventSource;
import app.core.RequestListener;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class RequestResponder implements Callback {
	private EventSource sink;
	private Device request;
	private AtomicBoolean done;
	private AtomicInteger pending;

	RequestResponder(final EventSource sink, final Device request, final AtomicBoolean done, final AtomicInteger pending) {
		this.sink = sink;
		this.request = request;
		this.done = done;
		this.pending = pending;
	}

	@Override
	public final void accept(final Object listener) {
		final RequestListener target = (RequestListener) listener;
		boolean handled = false;
		if (target.tryHandle(sink, request)) {
			// Only the first listener to succeed flips done, so later successes send no extra
			// notify.
			handled = this.done.compareAndSet(false, true);
		} else {
			// A decline counts pending down; the last decline wakes the waiter and leaves done
			// false.
			handled = this.pending.decrementAndGet() == 0;
		}
		if (handled) {
			synchronized (done) {
				done.notify();
			}
		}
	}
}
