/*
 * Runs background tasks on one shared, lazily created cached thread pool and routes anything a
 * task throws to an uncaught-exception handler.
 */
package app.core;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public final class AsyncExecutor
{
	private static final AtomicReference<ExecutorService> executorRef = new AtomicReference<ExecutorService>();
	private static final AtomicReference<UncaughtExceptionHandler> handlerRef = new AtomicReference<UncaughtExceptionHandler>();

	public static final ExecutorService getExecutor()
	{
		ExecutorService result = executorRef.get();
		if (result == null)
		{
			// If two threads race, compareAndSet keeps the first pool, and both callers return the
			// stored one.
			executorRef.compareAndSet(null, Executors.newCachedThreadPool());
			result = executorRef.get();
		}
		return result;
	}

	public static final void execute(final Runnable command)
	{
		if (command != null)
		{
			// Null commands are ignored, and SafeRunnable sends any failure to dispatchUncaught.
			getExecutor().execute(new SafeRunnable(command));
		}
	}

	public static final void dispatchUncaught (final Throwable error) {
		Thread thread = Thread.currentThread();
		// Handlers are tried in order: the configured one, then the current thread's, then the
		// global default. When none exists, an Error wrapping the failure is thrown.
		UncaughtExceptionHandler handler = getUncaughtHandler();
		if (handler == null) {
			handler = thread.getUncaughtExceptionHandler();
			if (handler == null) {
				handler = Thread.getDefaultUncaughtExceptionHandler();
				if (handler == null) {
					throw new Error("Unhandled exception", error);
				}
			}
		}
		handler.uncaughtException(thread, error);
	}

	public static final UncaughtExceptionHandler getUncaughtHandler() {
		return handlerRef.get();
	}
}
