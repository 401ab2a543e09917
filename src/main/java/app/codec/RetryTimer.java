/*
 * Tracks one request with a timeout and a retry budget, and reports its outcome to the callback at
 * most once. Each attempt gets a fresh daemon Timer, which the scheduler arms through
 * ScheduleTask. Whichever of succeed, fail, a scheduling failure or the last timeout sets result
 * first wins, and later ones are ignored.
 */
package app.codec;

import java.io.Closeable;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

public final class RetryTimer implements Closeable {
	/**
	 * Marks a finish without data, so that result is no longer null.
	 */
	static final byte[] EMPTY = {};

	final int delayMs;
	final BiCallback<byte[], Throwable> callback;
	final AtomicReference<byte[]> result = new AtomicReference<byte[]>();
	final AtomicReference<Timer> timer = new AtomicReference<Timer>();
	
	private final Callback<Runnable> scheduler;
	int retriesLeft;

	public RetryTimer (final int timeoutMs, final int maxRetries, final Callback<Runnable> scheduler, final BiCallback<byte[], Throwable> callback) {
		this.scheduler = scheduler;
		this.delayMs = timeoutMs;
		this.retriesLeft = maxRetries;
		this.callback = callback;
	}

	final void startAttempt () {
		final Timer newTimer = new Timer(true);
		// The new timer becomes current only if none is set; otherwise ScheduleTask finds a
		// mismatch and arms nothing.
		timer.compareAndSet(null, newTimer);
		try {
			final ScheduleTask schedule = new ScheduleTask(this, newTimer);
			this.scheduler.accept(schedule);
		} catch (final Throwable t) {
			this.timer.compareAndSet(newTimer, null);
			newTimer.cancel();
			if (result.compareAndSet(null, EMPTY)) {
				callback.accept(null, t);
			}
		}
	}

	public final void start() {
		startAttempt();
	}

	public final void fail(final Throwable reason) {
		close();
		if (this.result.compareAndSet(null, EMPTY)) {
			this.callback.accept(null, reason);
		}
	}

	public final void succeed(final byte[] rx) {
		close();
		if (this.result.compareAndSet(null, rx)) {
			this.callback.accept(rx, null);
		}
	}

	@Override
	public final void close() {
		final Timer t = this.timer.getAndSet(null);
		if (t != null) {
			t.cancel();
		}
	}
}
