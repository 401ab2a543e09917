/*
 * Runs one request/response exchange over a TransportSession and exposes the result as a Future.
 * start queues closeCallback with the transport. When the channel arrives, channelAcquired stops
 * the keep-alive and calls the subclass's sendRequest, which uses send to add a checksum and start
 * an Exchange. The Exchange hands a RetryTimer its resend action and result sink, and the reported
 * reply or failure completes the future. onComplete then closes the exchange, restarts the
 * keep-alive on success and closes the channel handle.
 */
package app.codec;

import app.core.Messages;
import java.io.Closeable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractSession<V> extends AbstractFuture<V> {

    /**
     * The current exchange; it is closed and cleared both when a reply arrives and when the
     * session completes.
     */
    private final AtomicReference<Exchange> exchange = new AtomicReference<>();
    /**
     * Taken with getAndSet(null), so each send's reply handler runs at most once.
     */
    private final AtomicReference<Callback<byte[]>> resultHandler = new AtomicReference<>();
    private final Callback<Closeable> closeCallback = new ChannelCloser(this);

    final TransportSession transport;
    /**
     * The channel handle held while this session runs; onComplete closes it whatever the outcome.
     */
    Closeable closeable;
    private final int timeoutMillis;
    private final int retryCount;

    protected AbstractSession(TransportSession transport, int timeoutMillis, int retryCount,
                              Callback<Future<V>> callback) {
        super(callback);
        this.transport = transport;
        this.timeoutMillis = timeoutMillis;
        this.retryCount = retryCount;
    }

    // Runs once the transport hands over its channel.
    final void channelAcquired(Closeable handle) {
        closeable = handle;
        // PanelSession accepts only one pending RetryTimer and throws otherwise, so the keep-alive
        // is stopped before this request is sent.
        transport.cancelKeepAlive();
        try {
            sendRequest();
        } catch (Throwable ex) {
            setException(ex);
        }
    }

    public final Future<V> start() {
        try {
            // If registration fails, no channel will be handed over, so the future is failed at
            // once; this session is returned either way.
            transport.addCloseHandler(closeCallback);
        } catch (Throwable ex) {
            setException(ex);
        }
        return this;
    }

    @Override
    protected final void onComplete(boolean success) {
        try {
            super.onComplete(success);
            // The exchange is closed before the keep-alive is rescheduled, and the finally block
            // closes the channel handle even if scheduling throws.
            Closeables.closeAndClear(exchange);
            if (success) {
                transport.scheduleKeepAlive();
            }
        } finally {
            Closeables.closeQuietly(closeable);
        }
    }

    protected abstract void sendRequest();

    protected final void send(byte[] data, Callback<byte[]> cb) {
        resultHandler.set(cb);
        // The checksum is added once here; encryption and escaping are redone on every attempt in
        // accept(Runnable).
        Exchange ex = new Exchange(transport.addChecksum(data));
        exchange.set(ex);
        ex.start();
    }

    /**
     * Serves the RetryTimer both as its send action (Callback<Runnable>) and as its result sink
     * (BiCallback).
     */
    final class Exchange implements Callback<Runnable>, BiCallback<byte[], Throwable>, Closeable {

        private final AtomicReference<RetryTimer> timer;
        private final byte[] payload;
        private AbstractSession<V> session;

        Exchange(byte[] data) {
            this.timer = new AtomicReference<>();
            this.payload = data;
            this.session = AbstractSession.this;
        }

        /**
         * finalize passes false and so does nothing; only close cancels and clears the timer.
         */
        private void release(boolean z) {
            if (z) {
                Closeables.closeAndClear(timer);
            }
        }

        final void start() {
            RetryTimer t = new RetryTimer(session.timeoutMillis, session.retryCount, this, this);
            timer.set(t);
            // Registered as the pending reply before the first write, so a reply arriving right
            // after the write finds it.
            session.transport.attach(t);
            t.start();
        }

        @Override
        public final void accept(Runnable r) {
            // Each attempt re-encodes the payload, so the cipher and serial current at that moment
            // are used. The Runnable passed in runs after the write.
            byte[] resend = session.transport.encodeFrame(payload);
            session.transport.send(resend, 0, resend.length);
            r.run();
        }

        @Override
        public final void accept(byte[] data, Throwable error) {
            // Takes the timer out so a later close does not touch it again.
            RetryTimer t = timer.getAndSet(null);
            // Without data the timer may still occupy the pending slot, so it is removed. When a
            // reply arrives, onData has already cleared the slot.
            if (data == null) {
                session.transport.detach(t);
            }
            session.transport.getHub().notifyEnabled(data != null);
            Closeables.closeAndClear(session.exchange);
            Callback<byte[]> cb = session.resultHandler.getAndSet(null);
            // An error wins, then a missing reply becomes a TimeoutException. Otherwise checkFault
            // turns a fault frame into an exception before the handler sees the data, and anything
            // thrown there also fails the future.
            if (error != null) {
                session.setException(error);
            } else if (data == null) {
                session.setException(new TimeoutException(Messages.noResponse()));
            } else {
                try {
                    data = session.transport.checkFault(data);
                    cb.accept(data);
                } catch (Throwable th) {
                    session.setException(th);
                }
            }
        }

        @Override
        public final void close() {
            release(true);
        }

        @Override
        protected final void finalize() {
            release(false);
        }
    }
}
