/*
 * Arms the owner's timeout after delayMs, but only while the timer it was created for is still the
 * owner's current one.
 */
package app.codec;

import java.util.Timer;

final class ScheduleTask implements Runnable {
	private RetryTimer owner;
	private Timer timer;

	ScheduleTask (final RetryTimer owner, final Timer timer) {
		this.owner = owner;
		this.timer = timer;
	}

	public final void run() {
		if (this.timer == owner.timer.get()) {
			this.timer.schedule(new TimeoutTask (this.owner, this.timer), this.owner.delayMs);
		}
	}
}
