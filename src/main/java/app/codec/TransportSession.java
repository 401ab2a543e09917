package app.codec;

import java.io.Closeable;

/**
 * Transport under a codec: adds checksums, encrypts and stuffs frames, sends them, checks replies
 * for faults, schedules and cancels the keep-alive, and takes RetryTimers and close handlers.
 */
public interface TransportSession
{
	EventHub getHub();

	void attach(final RetryTimer requestTimer);

	void addCloseHandler(final Callback<Closeable> handler);

	void send(final byte[] tx, final int offset, final int length);

	byte[] addChecksum(final byte[] tx);

	void cancelKeepAlive();

	void detach(final RetryTimer timer);

	byte[] encodeFrame(final byte[] rx);

	void scheduleKeepAlive();

	byte[] checkFault(final byte[] payload);
}
