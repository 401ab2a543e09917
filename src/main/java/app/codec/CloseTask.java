/*
 * Runnable that passes one Closeable to Closeables.closeQuietly when run, so a close can be queued
 * on an executor.
 */
package app.codec;

import java.io.Closeable;

final class CloseTask implements Runnable {
	private Closeable closeable;
	CloseTask (final Closeable closeable) { this.closeable = closeable; }
	public final void run() { Closeables.closeQuietly(this.closeable); }
}
