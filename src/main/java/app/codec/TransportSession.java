package app.codec;

import java.io.Closeable;

/**
 * Transport under a codec: sends, encrypts, decrypts and signs bytes, and takes RetryTimers and
 * close handlers.
 */
public interface TransportSession
{
	EventHub getHub();

	void attach(final RetryTimer requestTimer);

	void addCloseHandler(final Callback<Closeable> handler);

	void send(final byte[] tx, final int offset, final int length);

	byte[] encrypt(final byte[] tx);

	void reset();

	void detach(final RetryTimer timer);

	byte[] decrypt(final byte[] rx);

	void disconnect();

	byte[] sign(final byte[] payload);
}
