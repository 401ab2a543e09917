/*
 * Adapts a CompletionListener to the callback AbstractFuture runs on completion. It passes the
 * finished future together with the key given at construction, so one listener can tell many
 * requests apart.
 */
package app.codec;

import app.core.CompletionListener;
import java.util.concurrent.Future;

final class FutureCallback implements Callback<Future<?>> {

    private CompletionListener listener;
    private Object key;

    FutureCallback(CompletionListener listener, Object key) {
        this.listener = listener;
        this.key = key;
    }

    @Override
    public final void accept(Future<?> future) {
        listener.onComplete(key, future);
    }
}
