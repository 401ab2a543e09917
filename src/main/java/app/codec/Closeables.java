/*
 * Closes resources and swallows any exception their close throws. A null resource is skipped,
 * which closeAndClear relies on when another caller has already emptied the reference.
 */
package app.codec;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Closing helpers for tickets, timers and channels: a failed close is ignored.
 */
final class Closeables {
	private Closeables() { }

	static void closeQuietly(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final Exception ignored) {
				// Nothing is left to do for a resource that failed to close.
			}
		}
	}

	/**
	 * Takes the value out of the reference first, so each one is closed once.
	 */
	static void closeAndClear(final AtomicReference<? extends Closeable> ref) {
		closeQuietly(ref.getAndSet(null));
	}
}
