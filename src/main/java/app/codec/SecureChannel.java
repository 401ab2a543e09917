/*
 * Exposes a panel session to callers. Outgoing requests become Request sessions, which the
 * PanelSession sends and pairs with their replies. Frames the panel sends on its own arrive
 * through matches(). Replies and aggregates are encoded through MessageCodec with the current
 * codec. Listeners live in the EventHub, and keys and the serial are passed to the PanelSession.
 * The codec must be set before any frame is built or parsed, because getCodec is read for every
 * message.
 */
package app.codec;

import app.core.Channel;
import app.core.Device;
import app.core.ErrorListener;
import app.core.EventSource;
import app.core.FrameContext;
import app.core.RequestListener;
import app.core.TimingSettings;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A panel session over a byte channel: requests and their replies (with timeouts and retries),
 * the keep-alive ping, the panel's own requests and events, and the link's encryption. Built on
 * PanelSession, which frames and checks every byte.
 */
public final class SecureChannel implements EventSource, FrameContext, Predicate<byte[]> {
	/**
	 * The hub is created with this channel as the event source that every listener receives.
	 */
	private final EventHub hub = EventHub.create(this);
	private final PanelSession panel;
	/**
	 * The field is volatile, so a codec set on one thread is seen by the threads that read frames.
	 */
	private volatile app.core.MessageCodec codec;

	public SecureChannel(final TimerMode mode) {
		// Both modes take the catalog of the panel family; the ATSx000 one also a newer one.
		panel = new PanelSession(mode == TimerMode.ATSx000 ? FrameMatchers.dataFrame : FrameMatchers.ackFrame,
			hub, this);
	}

	public final void setCodec(final app.core.MessageCodec codec) {
		this.codec = codec;
	}

	@Override
	public final app.core.MessageCodec getCodec() {
		return codec;
	}

	public final void setRequestListener(final RequestListener listener) {
		hub.register(listener);
	}

	public final void setErrorListener(final ErrorListener listener) {
		hub.register(listener);
	}

	/**
	 * Sends the request once its turn comes; the future gives the reply, or throws the panel's
	 * fault, or a TimeoutException once the retries are spent.
	 */
	public final Future<Device> sendAsync(final Device request, final int timeoutMillis, final int retries,
			final Callback<Future<Device>> callback) {
		return new Request(request, timeoutMillis, retries, callback).start();
	}

	/**
	 * Marks the link up or down for the enabled listeners; after a failed request the next change
	 * is then reported again.
	 */
	public final void setActive(final boolean active) {
		hub.notifyEnabled(active);
	}

	public final void attach(final Channel channel, final boolean closeOnFinish) {
		panel.attach(channel, closeOnFinish);
	}

	/**
	 * Keep-alive: a ping every period, answered within the timeout, with retries; EMPTY stops it.
	 */
	public final void setKeepAlive(final TimingSettings settings) {
		panel.setKeepAlive(settings);
	}

	/**
	 * The link key: frames are encrypted once both this and the serial are set.
	 */
	public final void setLinkKey(final byte[] key) {
		panel.setCipherKey(key);
	}

	public static byte[] packStrings(final String first, final String second) {
		// Joins the two strings with nothing between them and encodes them as US-ASCII, so "ab"
		// and "cd" give four bytes, and any non-ASCII character becomes '?'.
		return (first + second).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The session key, which replaces the link key from the next frame on.
	 */
	public final void setSessionKey(final byte[] sessionKey) {
		// This is the same call as setLinkKey, so whichever key was set last is the one in use.
		panel.setCipherKey(sessionKey);
	}

	/**
	 * The panel's serial number, which goes into every frame's counter block.
	 */
	public final void setSerial(final String serial) {
		// Under US_ASCII, any non-ASCII character of the serial becomes '?'.
		panel.setSerial(serial.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Answers a request the panel sent with the given reply message.
	 */
	public final void reply(final Device answer) {
		// The answer is reduced to its frame, passed through addChecksum and then encodeFrame, and
		// sent whole. extractPayload throws if the answer's catalog version is not one the
		// session's matcher accepts.
		final byte[] frame = panel.encodeFrame(panel.addChecksum(MessageCodec.extractPayload(answer, panel.getVersionMatcher())));
		panel.send(frame, 0, frame.length);
	}

	public final void close() {
		panel.release();
	}

	/**
	 * A request or event the panel sent: offered to the request listeners, and acknowledged when
	 * one of them takes it.
	 */
	@Override
	public final boolean matches(final byte[] frame) {
		try {
			// If a frame fails to parse or a listener throws, the error goes to the error
			// listeners and the frame counts as not taken.
			return hub.dispatchRequest(MessageCodec.buildMessage(this, frame));
		} catch (final RuntimeException e) {
			hub.notifyError(e);
			return false;
		}
	}

	/**
	 * Starts an aggregate message of the given name, to which addItem adds requests.
	 */
	public static Transport openAggregate(final app.core.MessageCodec codec, final String name) {
		return new Aggregate(codec.parse(name));
	}

	/**
	 * The messages an aggregate reply carries, in order.
	 */
	public static Device[] flatten(final Device aggregate) {
		final List<Device> out = new ArrayList<Device>();
		// The aggregate's own frame is read with any catalog version accepted, then split into one
		// Device per item in the order they appear.
		FrameCodec.splitFrames(aggregate::getCodec, MessageCodec.extractPayload(aggregate, ANY_VERSION), out);
		return out.toArray(new Device[0]);
	}

	private static final Predicate<Integer> ANY_VERSION = version -> true;

	/**
	 * One outgoing request. AbstractSession calls sendRequest to transmit it, and reply() parses
	 * the answering frame with this channel's codec and completes the result with it.
	 */
	private final class Request extends AbstractSession<Device> {
		private final Device request;

		Request(final Device request, final int timeoutMillis, final int retries,
				final Callback<Future<Device>> callback) {
			super(panel, timeoutMillis, retries, callback);
			this.request = request;
		}

		@Override
		protected final void sendRequest() {
			send(FrameCodec.requestPayload(request, panel.getVersionMatcher()), this::reply);
		}

		private void reply(final byte[] frame) {
			set(MessageCodec.buildMessage(SecureChannel.this, frame));
		}

		@Override
		protected final boolean keepsLinkAlive(final Throwable error) {
			// The link stays in use after any failed request, so the keep-alive goes on.
			return true;
		}
	}

	/**
	 * An aggregate item's length: 0xFF for each whole 255, then the rest.
	 */
	static void writeItemLength(final ByteArrayOutputStream items, int length) {
		// For example, length 600 writes 0xFF, 0xFF, then 90 (600 - 255 - 255), and length 255
		// writes 0xFF then 0.
		for (; length >= 0xFF; length -= 0xFF) {
			items.write(0xFF);
		}
		items.write(length);
	}

	/**
	 * The requests of an aggregate sit in its "data" field, each as its length (0xFF adds 255 and
	 * goes on) and the message without its type byte, its code replaced by the one given.
	 */
	private static final class Aggregate implements Transport {
		private final Device source;
		private final ByteArrayOutputStream items = new ByteArrayOutputStream();

		Aggregate(final Device source) {
			this.source = source;
		}

		@Override
		public final boolean addItem(final Device message, final int code) {
			final byte[] frame = MessageCodec.extractPayload(message, ANY_VERSION);
			final int before = items.size();
			// The length covers the code byte plus the frame from index 2 on, so a 10-byte frame
			// stores length 9, one code byte and eight frame bytes.
			writeItemLength(items, frame.length - 1);
			items.write(code);
			items.write(frame, 2, frame.length - 2);
			try {
				// The whole item buffer is written into the field again on every add; if the codec
				// throws IllegalArgumentException, the new item is rolled back.
				source.setValue("data", 0, items.toByteArray());
				return true;
			} catch (final IllegalArgumentException full) {
				// Only the bytes written before this item are kept, so the field keeps its last
				// accepted value and the caller sees false.
				final byte[] kept = items.toByteArray();
				items.reset();
				items.write(kept, 0, before);
				return false;
			}
		}

		@Override
		public final Device getAggregate() {
			return source;
		}
	}
}
