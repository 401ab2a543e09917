/*
 * Runs a task and passes anything it throws, Errors included, to AsyncExecutor.dispatchUncaught.
 */
package app.core;

final class SafeRunnable implements Runnable {
	private final Runnable task;
	SafeRunnable (final Runnable task) { this.task = task; }
	public final void run() {
		try {
			task.run();
		} catch (final Throwable error) {
			AsyncExecutor.dispatchUncaught(error);
		}
	}
}
