/*
 * A one-shot Future whose result is filled in by set or setException and read by blocking get
 * calls. One monitor object guards the done flag and the stored value, and waiters are woken with
 * notifyAll. Completion stores either the value or a Throwable in the same field. It then runs the
 * onComplete hook outside the lock and, when a callback was given, hands a notifier to the async
 * executor. Subclasses decide through keepsLinkAlive whether a failure still counts as success for
 * onComplete. Cancellation is refused.
 */
package app.codec;

import app.core.AppRuntimeException;
import app.core.AsyncExecutor;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractFuture<V> implements Future<V> {

    private final Object lock = new Object();
    private boolean done = false;
    /**
     * Holds either the result or a Throwable, and resolve tells them apart by type, so a V that is
     * itself a Throwable is reported as a failure.
     */
    private Object value;

    final Callback<Future<V>> callback;

    public AbstractFuture(Callback<Future<V>> callback) {
        this.callback = callback;
    }

    /**
     * Runs only while lock is held. Null gives null, an AppRuntimeException is rethrown unchanged,
     * and any other Throwable is wrapped in ExecutionException.
     */
    private final V resolve() throws ExecutionException {
        if (value == null) {
            return null;
        }
        if (AppRuntimeException.class.isInstance(value)) {
            throw (AppRuntimeException) value;
        }
        if (Throwable.class.isInstance(value)) {
            throw new ExecutionException((Throwable) value);
        }
        return (V) value;
    }

    /**
     * The lock is released before onComplete and the callback run, so waiters wake without waiting
     * on them. Nothing blocks a second call, which would overwrite value and run the hooks again.
     */
    private final void complete(Object v, boolean success) {
        synchronized (lock) {
            done = true;
            this.value = v;
            lock.notifyAll();
        }
        onComplete(success);
        if (callback != null) {
            AsyncExecutor.execute(new CallbackNotifier(this));
        }
    }

    public final void set(V v) {
        complete(v, true);
    }

    public final void setException(Throwable t) {
        // The success flag comes from keepsLinkAlive, so a failure the subclass considers harmless
        // still lets onComplete treat the link as usable.
        complete(t, keepsLinkAlive(t));
    }

    protected abstract boolean keepsLinkAlive(Throwable t);

    protected void onComplete(boolean success) {

    }

    @Override
    public final boolean cancel(boolean interrupt) {
        return false;
    }

    @Override
    public final V get() throws InterruptedException, ExecutionException {
        synchronized (lock) {
            // Re-checks done after every wakeup, so a wakeup with no result only goes back to
            // waiting.
            while (!done)
                lock.wait();
            return resolve();
        }
    }

    @Override
    public final V get(long timeout, TimeUnit units) throws InterruptedException, ExecutionException,
            TimeoutException {
        synchronized (lock) {
            if (done) {
                return resolve();
            } else {
                // Waits at most once for the timeout; if done is still false afterwards, a
                // TimeoutException is thrown.
                units.timedWait(lock, timeout);
            }
            if (!done) {
                throw new TimeoutException();
            }
            return resolve();
        }
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }

}
