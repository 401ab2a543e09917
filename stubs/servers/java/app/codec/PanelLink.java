package app.codec;

import app.core.Device;
import app.core.FrameContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an alarm panel's end of the byte link, built on the app's own link classes: frames
 * delimited and escaped by ByteStuffer, checked by FrameCodec's CRC, AES-CTR through the same
 * MessageCodec once keyed, messages decoded with the same catalog. Requests go to the handler one
 * at a time; pings are answered here, as are aggregates (each request inside is handled alone).
 */
public final class PanelLink implements Runnable {

	/** What the panel does with one request: its reply, or a Fault. */
	public interface Handler {
		Device answer(PanelLink link, Device request);
	}

	/** A fault frame in place of a reply. */
	public static final class Fault extends RuntimeException {
		final int code;

		public Fault(final int code) {
			super("fault " + code);
			this.code = code;
		}
	}

	private final InputStream in;
	private final OutputStream out;
	private final FrameContext context;
	private final Handler handler;
	private final List<Runnable> afterReply = new ArrayList<Runnable>();
	private volatile BlockCipher cipher;
	private volatile byte[] counterKey;

	public PanelLink(final InputStream in, final OutputStream out, final app.core.MessageCodec codec, final Handler handler) {
		this.in = in;
		this.out = out;
		this.context = () -> codec;
		this.handler = handler;
	}

	/** From the next frame on, frames are encrypted with this key and the panel's serial. */
	public void encrypt(final byte[] key, final String serial) {
		cipher = new AesCipher(key);
		counterKey = serial.getBytes(StandardCharsets.US_ASCII);
	}

	/** Runs once the reply to the request being handled has gone out. */
	public void later(final Runnable action) {
		afterReply.add(action);
	}

	/** A request of the panel's own (a push); the app's acknowledgement is not waited for. */
	public void push(final Device message) {
		send(MessageCodec.extractPayload(message, version -> true));
	}

	@Override
	public void run() {
		final ByteStuffer stuffer = new ByteStuffer();
		final byte[] buffer = new byte[2048];
		try {
			for (int n; (n = in.read(buffer)) > 0; ) {
				for (int i = 0; i < n; i++) {
					stuffer.push(buffer[i]);
					if (stuffer.isComplete()) {
						byte[] raw = stuffer.toByteArray();
						stuffer.reset();
						final BlockCipher c = cipher;
						if (c != null) {
							raw = MessageCodec.decrypt(c, counterKey, raw);
						}
						final byte[] frame = raw == null ? null : FrameCodec.stripChecksum(raw);
						if (frame != null) {
							onFrame(frame);
						}
					}
				}
			}
		} catch (final IOException closed) {
			// The app went away; the link ends.
		}
	}

	private void onFrame(final byte[] frame) {
		// Only requests (0xC0) are answered; acknowledgements of the panel's pushes are dropped.
		if (frame[0] != (byte) 0xC0) {
			return;
		}
		if (frame.length == 1) {
			send(new byte[] {(byte) 0xA0});
			return;
		}
		final Device request = MessageCodec.buildMessage(context, frame);
		if ("call.Aggregate".equals(request.getDescription().getText())) {
			send(aggregate(frame));
		} else {
			send(answer(request));
		}
		final List<Runnable> actions = new ArrayList<Runnable>(afterReply);
		afterReply.clear();
		for (final Runnable action : actions) {
			action.run();
		}
	}

	private byte[] answer(final Device request) {
		try {
			return MessageCodec.extractPayload(handler.answer(this, request), version -> true);
		} catch (final RuntimeException failed) {
			// A request the panel can't carry out is answered "no such device" (3).
			final int code = failed instanceof Fault ? ((Fault) failed).code : 3;
			return new byte[] {(byte) 0xF0, (byte) (code >> 24), (byte) (code >> 16), (byte) (code >> 8), (byte) code};
		}
	}

	/** Each request of the aggregate answered in turn; a fault as a zero length and its code. */
	private byte[] aggregate(final byte[] frame) {
		final List<Device> requests = new ArrayList<Device>();
		FrameCodec.splitFrames(context, frame, requests);
		final ByteArrayOutputStream items = new ByteArrayOutputStream();
		items.write(FrameCodec.shortAggregateReplyPrefix, 0, FrameCodec.shortAggregateReplyPrefix.length);
		for (final Device request : requests) {
			final byte[] reply = answer(request);
			SecureChannel.writeItemLength(items, reply[0] == (byte) 0xF0 ? 0 : reply.length - 1);
			items.write(reply, 1, reply.length - 1);
		}
		return items.toByteArray();
	}

	private void send(final byte[] frame) {
		byte[] raw = FrameCodec.addChecksum(frame);
		final BlockCipher c = cipher;
		if (c != null) {
			raw = MessageCodec.encrypt(c, counterKey, raw);
		}
		final byte[] wire = ByteStuffer.escape(raw);
		try {
			synchronized (out) {
				out.write(wire);
				out.flush();
			}
		} catch (final IOException closed) {
			// The app went away; nothing is left to tell it.
		}
	}
}
