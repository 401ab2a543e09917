/*
 * Fans events out to registered listeners of the matching type, each on its own AsyncExecutor
 * task. Errors, enabled changes and device requests each go to their own listener interface, all
 * picked from one registry by type. Every dispatch is skipped once the soft-referenced event
 * source has been collected. Failures in enabled and request listeners come back as error
 * notifications through ErrorForwarder.
 */
package app.codec;

import app.core.AsyncExecutor;
import app.core.Device;
import app.core.EnabledListener;
import app.core.ErrorListener;
import app.core.EventSource;
import app.core.Progress;
import app.core.RequestListener;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class EventHub {
	public final static EventHub create (final EventSource target) {
		return new SimpleEventHub(target);
	}

	private final static <T extends Progress> void dispatchAll (
		final Callback<T> continuation, 
		final Collection<T> listeners,
		final Callback<Throwable> errorHandler)
	{
		for (final T listener : listeners) {
			final ListenerTask task = new ListenerTask(continuation, listener, errorHandler);
			AsyncExecutor.execute(task);
		}
	}
	
	protected abstract <T extends Progress> Collection<T> listenersOf(final Class<T> cls);
	protected abstract EventSource getTarget();

	private final Callback<Throwable> errorHandler = new ErrorForwarder(this);

	protected EventHub() { }
	
	public final void notifyError(final Throwable error) {
		final EventSource target = this.getTarget();
		if (target != null) {
			final Callback<ErrorListener> notifier = new ErrorNotifier(target, error);
			// No error handler is passed here, so a failing ErrorListener is not fed back into
			// notifyError.
			EventHub.dispatchAll(notifier, this.<ErrorListener>listenersOf(ErrorListener.class), null);
		}
	}

	public abstract boolean register(final Progress target);

	protected abstract boolean tryToggle(final boolean value);
	public final void notifyEnabled(final boolean value) {
		// Only a real change notifies. Starting from false, calling notifyEnabled(true) twice
		// sends one event, and a first notifyEnabled(false) sends none.
		if (tryToggle(value)) {
			final EventSource target = this.getTarget();
			if (target != null) {
				final Callback<EnabledListener> notifier = new EnabledNotifier(value, target);
				EventHub.dispatchAll(notifier, this.<EnabledListener>listenersOf(EnabledListener.class), this.errorHandler);
			}
		}
	}

	public final boolean dispatchRequest(final Device request) {
		boolean result = false;
		final EventSource target = this.getTarget();
		if (target != null) {
			final AtomicBoolean done = new AtomicBoolean(false);
			final Collection<RequestListener> listeners = this.<RequestListener>listenersOf(RequestListener.class);
			final AtomicInteger pending = new AtomicInteger(listeners.size());
			final Callback<RequestListener> action = new RequestResponder(target, request, done, pending);
			if (listeners.size() > 0) {
				// Taking the lock on done before dispatching means a responder's notify cannot run
				// before wait starts, because the responder needs the same lock.
				synchronized (done) {
					EventHub.dispatchAll(action, listeners, this.errorHandler);
					try {
						// Waits at most one second. The result is true only if some listener
						// claimed the request; it is false on timeout or when every listener
						// declined.
						done.wait(1000);
					} catch (final InterruptedException e) {
						// An interrupt is reported as an error, and the current value of done is
						// still returned.
						this.notifyError(e);
					}
					result = done.get();
				}
			}
		}
		return result;
	}

	static final class SimpleEventHub extends EventHub {
		private final Collection<Progress> listeners = new HashSet<Progress>();
		private final AtomicBoolean enabled = new AtomicBoolean();
		private final Reference<EventSource> targetRef;

		SimpleEventHub (final EventSource target) {
			// Because the source is held softly, getTarget returns null once it is collected, and
			// the hub stops dispatching.
			this.targetRef = new SoftReference<EventSource>(target);
		}
		
		@Override
		protected final EventSource getTarget() {
			return this.targetRef.get();
		}

		@Override
		protected final <T extends Progress> Collection<T> listenersOf(final Class<T> cls) {
			// Copies matching listeners under the lock, so dispatch walks a snapshot without
			// holding it.
			final Collection<T> result = new ArrayList<T>();
			synchronized (listeners) {
				for (final Progress listener : this.listeners) {
					if (cls.isInstance(listener)) {
						result.add(cls.cast(listener));
					}
				}
			}
			return result;
		}

		@Override
		public final boolean register(final Progress listener) {
			synchronized (listeners) {
				// Registering the same listener twice returns false and keeps a single entry.
				return this.listeners.add(listener);
			}
		}
		@Override
		protected final boolean tryToggle (final boolean value) {
			return this.enabled.compareAndSet(!value, value);
		}
	}
}
