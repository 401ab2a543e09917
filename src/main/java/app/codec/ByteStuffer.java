/*
 * Wraps outgoing data in flag bytes with escaping, and rebuilds incoming frames one byte at a
 * time. escape() is static and keeps no state, while push() appends to the shared buffer. After
 * isComplete() turns true, the caller takes toByteArray() and must call reset(), because push()
 * never clears the buffer itself.
 */
package app.codec;

import java.io.ByteArrayOutputStream;

/**
 * Frames on the byte link: each starts and ends with 0x7E; inside, 0x7E and 0x7D are sent as 0x7D
 * followed by the byte XOR 0x20. push() takes the bytes as they arrive and reports a whole frame.
 */
final class ByteStuffer {
	static final int FLAG = 0x7E;
	static final int ESCAPE = 0x7D;

	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private boolean escaped;
	private boolean complete;

	static byte[] escape(final byte[] data) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 4);
		out.write(FLAG);
		for (final byte b : data) {
			if ((b & 0xFF) == FLAG || (b & 0xFF) == ESCAPE) {
				out.write(ESCAPE);
				out.write(b ^ 0x20);
			} else {
				out.write(b);
			}
		}
		out.write(FLAG);
		return out.toByteArray();
	}

	final void push(final byte b) {
		if ((b & 0xFF) == FLAG) {
			// A flag ends a frame that has content; one that opens a frame only starts it.
			escaped = false;
			complete = frame.size() > 0;
		} else if ((b & 0xFF) == ESCAPE) {
			escaped = true;
		} else {
			// An escaped byte is XORed back, so the pair 0x7D 0x5E gives 0x7E.
			frame.write(escaped ? b ^ 0x20 : b);
			escaped = false;
		}
	}

	final boolean isComplete() {
		return complete;
	}

	final byte[] toByteArray() {
		return frame.toByteArray();
	}

	final void reset() {
		frame.reset();
		escaped = false;
		complete = false;
	}
}
