/*
 * Owns one panel link and acts as the TransportSession that AbstractSession exchanges use.
 * Received bytes collect in frameBuffer until a frame is complete. The frame is then decrypted if
 * both a cipher and a serial are set, checked by FrameCodec.stripChecksum and routed by type.
 * Panel requests go to requestHandler and get an ack or nak, while replies and faults complete the
 * single RetryTimer held in pendingReply. A daemon Timer runs KeepAliveTask, rescheduled after
 * traffic and on a period change. attach(Channel) must precede send, and release detaches the
 * channel and cancels any pending reply.
 */
package app.codec;

import app.core.AsyncExecutor;
import app.core.Channel;
import app.core.DataEvent;
import app.core.DataListener;
import app.core.ErrorCodeException;
import app.core.ErrorEvent;
import app.core.Messages;
import app.core.TimingSettings;
import java.io.Closeable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

final class PanelSession implements TransportSession, DataListener {

    private final AtomicReference<Channel> channelRef = new AtomicReference<>();
    private final AtomicReference<BlockCipher> cipherRef = new AtomicReference<>();
    /**
     * Collects received bytes until isComplete reports a whole frame, then is reset for the next
     * one.
     */
    private final ByteStuffer frameBuffer = new ByteStuffer();

    /**
     * The live keep-alive Timer; it is swapped atomically and the previous one cancelled, so only
     * the latest stays scheduled.
     */
    final AtomicReference<Timer> keepAliveTimer = new AtomicReference<>();
    final SerialQueue sendQueue = new SerialQueue();

    /**
     * The single RetryTimer awaiting a reply. attach fills it only when empty; onData, onError,
     * detach and release take it.
     */
    private final AtomicReference<RetryTimer> pendingReply = new AtomicReference<>();
    /**
     * Keep-alive settings packed into a long so they can be replaced atomically; getKeepAlive
     * unpacks them.
     */
    private final AtomicLong keepAliveSettings = new AtomicLong();
    final AtomicReference<Closeable> keepAliveTicket = new AtomicReference<>();
    private final Predicate<Integer> versionMatcher;

    final Callback<Runnable> pingSender = new RunnableCallback(this);
    final BiCallback<byte[], Throwable> pingResult = new ResultCallback(this);

    final EventHub hub;
    private final Predicate<byte[]> requestHandler;

    RetryTimer pingTimer;
    private boolean closeOnFinish;
    /**
     * The low 32 bits of the wall clock at the last write or 0xE0 frame. Differences taken in int
     * arithmetic stay correct across wrap-around for intervals under about 24 days. Null until the
     * first activity.
     */
    private Integer lastActivityMillis;
    /**
     * Counter key for encryption and decryption; frames are encrypted only when both this and a
     * cipher are set.
     */
    private byte[] serial;

    PanelSession(Predicate<Integer> versionMatcher, EventHub hub, Predicate<byte[]> requestHandler) {
        this.versionMatcher = versionMatcher;
        this.hub = hub;
        this.requestHandler = requestHandler;
    }

    /**
     * A cancelled Timer cannot be reused, so every reschedule creates a new daemon Timer and
     * cancels the one it replaces.
     */
    private final void schedule(TimingSettings settings, int delay) {
        Timer t = new Timer(true);
        Timer previous = keepAliveTimer.getAndSet(t);
        if (previous != null)
            previous.cancel();
        TimerTask task = new KeepAliveTask(this, t, settings);
        t.schedule(task, delay);
    }

    @Override
    public final EventHub getHub() {
        return hub;
    }

    @Override
    public final void attach(RetryTimer timer) {
        // Only one reply may be awaited at a time; a second attach before the first is answered or
        // detached throws ErrorCodeException.
        if (!pendingReply.compareAndSet(null, timer))
            throw new ErrorCodeException(10946304);
    }

    @Override
    public final void addCloseHandler(Callback<Closeable> handler) {
        // The close handler is queued on sendQueue, the same queue setKeepAlive tries to acquire.
        sendQueue.enqueue(handler);
    }

    @Override
    public final void onData(DataEvent event) {
        byte[] data = event.getData();
        int offset = event.getOffset();
        int end = offset + event.getLength();
        // Processes byte by byte, so several frames in one event are each handled, and a partial
        // frame stays buffered for the next event.
        for (int i = offset; i < end; i++) {
            frameBuffer.push(data[i]);
            if (!frameBuffer.isComplete())
                continue;

            byte[] raw = frameBuffer.toByteArray();
            frameBuffer.reset();
            BlockCipher cipher = cipherRef.get();
            // Reads serial once into a local, so the null check and the decryption see the same
            // value.
            byte[] counterKey = serial;
            if (cipher != null && counterKey != null) {
                raw = MessageCodec.decrypt(cipher, counterKey, raw);
                // Frames that fail decryption or the checksum are dropped without notice.
                if (raw == null)
                    continue;
            }
            byte[] physical = FrameCodec.stripChecksum(raw);
            if (physical == null)
                continue;

            // The stripped type byte has its low nibble cleared. The cases are 0xC0 (-64), 0xE0
            // (-32), 0xF0 (-16) and 0xA0 (-96); anything else is reported to the hub.
            switch (physical[0]) {
                case -64:
                    boolean taken = requestHandler.matches(physical);
                    // Replies with the prebuilt ack when the handler took the request and the nak
                    // otherwise. A failed send goes to the hub so the loop keeps processing bytes.
                    byte[] reply = encodeFrame(taken ? FrameCodec.ackFrame : FrameCodec.nakFrame);
                    try {
                        send(reply, 0, reply.length);
                    } catch (Exception e) {
                        hub.notifyError(e);
                    }
                    break;
                case -32:
                    // A 0xE0 frame counts as activity: the keep-alive restarts with its full
                    // period before the handler sees the frame, and the handler's result is
                    // ignored.
                    TimingSettings t = getKeepAlive();
                    if (!t.isEmpty()) {
                        int delay = t.getPeriod();
                        lastActivityMillis = (int) System.currentTimeMillis();
                        schedule(t, delay);
                    }
                    requestHandler.matches(physical);
                    break;
                case -16:
                case -96:
                    // Fault and reply frames both complete the waiting RetryTimer, and the fault
                    // is thrown later by checkFault. With nothing waiting, the frame is dropped.
                    RetryTimer cb = pendingReply.getAndSet(null);
                    if (cb != null)
                        cb.succeed(physical);
                    break;
                default:
                    hub.notifyError(
                            new UnsupportedOperationException(ErrorMessages.unrecognizedFrame()));
            }
        }
    }

    @Override
    public final void onError(ErrorEvent event) {
        Throwable error = event.getError();
        // An error goes to the waiting request if there is one, and to the hub otherwise.
        RetryTimer cb = pendingReply.getAndSet(null);
        if (cb != null) {
            cb.fail(error);
        } else {
            hub.notifyError(error);
        }
    }

    /**
     * The listener is added first. If the channel refuses it or a channel is already attached, the
     * listener is removed and the exception rethrown. closeOnFinish decides whether release closes
     * the channel.
     */
    final void attach(Channel channel, boolean closeOnFinish) {
        try {
            if (!channel.addListener(this))
                throw new IllegalArgumentException(Messages.channelAlreadyInUse());
            if (channelRef.compareAndSet(null, channel)) {
                this.closeOnFinish = closeOnFinish;
            } else {
                throw new IllegalStateException(Messages.controlPanelAlreadyOpen());
            }
        } catch (Throwable t) {
            channel.removeListener(this);
            throw t;
        }
    }

    final void setKeepAlive(TimingSettings settings) {
        synchronized (keepAliveSettings) {
            // Stores the new settings and compares the old period with the new one. Only a change
            // of period reschedules, and only when sendQueue.tryAcquire returns a handle;
            // otherwise the next scheduleKeepAlive picks up the new settings. Synchronizing on the
            // AtomicLong serializes concurrent calls.
            if (TimingSettings.fromPacked(keepAliveSettings.getAndSet(settings.toPacked())).getPeriod() != settings.getPeriod()) {
                Closeable handle = null;
                try {
                    handle = sendQueue.tryAcquire();
                    if (handle != null) {
                        cancelKeepAlive();
                        scheduleKeepAlive();
                    }
                } finally {
                    // The handle is closed in finally, so the queue is released even if
                    // rescheduling throws.
                    Closeables.closeQuietly(handle);
                }
            }
        }
    }

    @Override
    public final void send(byte[] data, int offset, int length) {
        Channel ch = getChannel();
        if (ch == null)
            throw new IllegalStateException(Messages.notConnected());
        // Every write counts as activity for the keep-alive delay.
        lastActivityMillis = (int) System.currentTimeMillis();
        ch.write(data, offset, length);
    }

    @Override
    public final byte[] addChecksum(byte[] data) {
        return FrameCodec.addChecksum(data);
    }

    @Override
    public final void cancelKeepAlive() {
        Timer t = keepAliveTimer.getAndSet(null);
        if (t != null)
            t.cancel();
    }

    @Override
    public final void detach(RetryTimer cb) {
        // Clears the slot only if it still holds cb. It throws if the slot holds a different
        // timer, and does nothing if the slot is already empty, for example after a reply.
        if (!pendingReply.compareAndSet(cb, null) && pendingReply.get() != null)
            throw new ErrorCodeException(10946305);
    }

    @Override
    public final byte[] encodeFrame(byte[] data) {
        BlockCipher cipher = cipherRef.get();
        byte[] counterKey = serial;
        // Encrypts first and then escapes; onData reverses this by buffering, decrypting and then
        // stripping the checksum.
        byte[] encrypted = cipher != null && counterKey != null ? MessageCodec.encrypt(cipher, counterKey, data) : data;
        return ByteStuffer.escape(encrypted);
    }

    @Override
    public final void scheduleKeepAlive() {
        TimingSettings settings = getKeepAlive();
        if (!settings.isEmpty()) {
            int period = settings.getPeriod();
            Integer last = lastActivityMillis;
            // The delay is the period minus the time since the last activity, floored at 0. With a
            // 30000 ms period, activity 12000 ms ago gives 18000, activity 40000 ms ago gives 0,
            // and no activity yet gives 0.
            int delay = last != null ? Math.max(0, period - ((int) System.currentTimeMillis() - last)) : 0;
            schedule(settings, delay);
        }
    }

    @Override
    public final byte[] checkFault(byte[] data) {
        // A 5-byte 0xF0 frame is thrown as a PanelFaultException; any other data is returned
        // unchanged.
        if (FrameCodec.isFault(data))
            throw FrameCodec.toFault(data);
        return data;
    }

    final Predicate<Integer> getVersionMatcher() {
        return versionMatcher;
    }

    final void setSerial(byte[] serial) {
        this.serial = serial;
    }

    final TimingSettings getKeepAlive() {
        long packed = keepAliveSettings.get();
        return TimingSettings.fromPacked(packed);
    }

    final void setCipherKey(byte[] keyBytes) {
        BlockCipher cipher = null;
        if (keyBytes != null) {
            // Accepts 128-, 192- or 256-bit AES keys, and any other length throws. Null clears the
            // cipher, so frames go unencrypted.
            switch (keyBytes.length) {
                case 16:
                case 24:
                case 32:
                    cipher = new AesCipher(keyBytes);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
        cipherRef.set(cipher);
    }

    final Channel getChannel() {
        return channelRef.get();
    }

    @Override
    protected final void finalize() {
    }

    /**
     * Detaches the channel and its listener, and closes the channel only if attach asked for it
     * and it is Closeable. The pending reply is then failed through CancelTask on the async
     * executor rather than on this thread. A second call finds nothing left to release.
     */
    final void release() {
        Channel ch = null;
        boolean close = closeOnFinish;
        try {
            ch = channelRef.getAndSet(null);
        } finally {
            if (ch != null)
                ch.removeListener(this);
            if (close && ch instanceof Closeable)
                Closeables.closeQuietly((Closeable) ch);
        }
        RetryTimer cb = pendingReply.getAndSet(null);
        if (cb != null)
            AsyncExecutor.execute(new CancelTask(cb));
    }
}
