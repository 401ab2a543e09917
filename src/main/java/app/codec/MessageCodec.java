/*
 * Converts between bare frames and the codec's Device messages, and encrypts and decrypts frames.
 * buildMessage puts the 8-byte header a codec expects in front of the frame before reading it.
 * extractPayload writes through the codec and strips that header. encrypt and decrypt place a
 * random 8-byte nonce in front of the counter-mode data, so HEADER serves as both the header size
 * and the nonce size.
 */
package app.codec;

import app.core.Device;
import app.core.FrameContext;
import app.core.Messages;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;

/**
 * Between the frames of the link and the codec's Devices, and the link's AES-CTR encryption.
 * A codec writes a message behind an 8-byte header (magic, catalog version, length); a frame is
 * the message alone, beginning with its type byte.
 */
final class MessageCodec {
	private static final int HEADER = 8;
	private static final SecureRandom RANDOM = new SecureRandom();

	private MessageCodec() { }

	static Device buildMessage(final FrameContext context, final byte[] frame) {
		final app.core.MessageCodec codec = context.getCodec();
		final int version = codec.getInfo().getVersion();
		final byte[] message = new byte[HEADER + frame.length];
		message[0] = (byte) 0xAC;
		message[1] = (byte) 0xE2;
		// The version is stored big-endian; for example, version 3 gives the bytes 00 00 00 03.
		message[2] = (byte) (version >> 24);
		message[3] = (byte) (version >> 16);
		message[4] = (byte) (version >> 8);
		message[5] = (byte) version;
		// Only the low 16 bits of the length are kept; a 300-byte frame gives 0x01 0x2C.
		message[6] = (byte) (frame.length >> 8);
		message[7] = (byte) frame.length;
		System.arraycopy(frame, 0, message, HEADER, frame.length);
		try {
			return codec.read(new ByteArrayInputStream(message));
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The frame of a message whose catalog version the link accepts.
	 */
	static byte[] extractPayload(final Device message, final Predicate<Integer> versions) {
		final app.core.MessageCodec codec = message.getCodec();
		if (!versions.matches(codec.getInfo().getVersion())) {
			throw new IllegalArgumentException(Messages.protocolMismatch());
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			codec.write(out, message);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		final byte[] written = out.toByteArray();
		// The first 8 written bytes are taken as the codec's header, so a 20-byte output leaves a
		// 12-byte frame.
		final byte[] frame = new byte[written.length - HEADER];
		System.arraycopy(written, HEADER, frame, 0, frame.length);
		return frame;
	}

	/**
	 * A fresh 8-byte nonce, then the frame in counter mode; the counter block is the nonce
	 * followed by the session's key bytes.
	 */
	static byte[] encrypt(final BlockCipher cipher, final byte[] key, final byte[] frame) {
		final byte[] out = new byte[HEADER + frame.length];
		final byte[] nonce = new byte[HEADER];
		RANDOM.nextBytes(nonce);
		System.arraycopy(nonce, 0, out, 0, HEADER);
		new CounterMode(cipher, counterBlock(nonce, key)).encrypt(frame.length, frame, out);
		return out;
	}

	/**
	 * Null when the frame is too short to hold a nonce; the frame is then dropped.
	 */
	static byte[] decrypt(final BlockCipher cipher, final byte[] key, final byte[] frame) {
		// A frame of exactly 8 bytes holds a nonce and no data, so it is refused as well.
		if (frame.length <= HEADER) {
			return null;
		}
		final byte[] nonce = new byte[HEADER];
		System.arraycopy(frame, 0, nonce, 0, HEADER);
		final byte[] out = new byte[frame.length - HEADER];
		new CounterMode(cipher, counterBlock(nonce, key)).decrypt(out.length, frame, out);
		return out;
	}

	private static byte[] counterBlock(final byte[] nonce, final byte[] key) {
		// The block takes at most 8 key bytes: a 16-byte key gives a 16-byte block, and a 5-byte
		// key gives a 13-byte block.
		final byte[] block = new byte[HEADER + Math.min(HEADER, key.length)];
		System.arraycopy(nonce, 0, block, 0, HEADER);
		System.arraycopy(key, 0, block, HEADER, block.length - HEADER);
		return block;
	}
}
