package app.codec;

import java.util.Timer;
import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	private RetryTimer owner;
	private Timer timer;
	TimeoutTask (final RetryTimer owner, final Timer timer) {
		this.owner = owner;
		this.timer = timer;
	}

	public final void run () {
		// Ignores a firing from a timer that is no longer current. Otherwise it retries while any
		// remain, then reports (null, null) as a timeout.
		// The spent timer is taken out of the owner, so the next attempt can set its own.
		if (owner.timer.compareAndSet(this.timer, null)) {
			timer.cancel();
			if (owner.retriesLeft > 0) {
				owner.retriesLeft--;
				owner.startAttempt();
			} else {
				if (owner.result.compareAndSet(null, RetryTimer.EMPTY)) {
					owner.callback.accept(null, null);
				}
			}
		}
	}
}
