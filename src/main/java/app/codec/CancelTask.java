/*
 * Fails a pending RetryTimer with a CancellationException carrying the not-connected message.
 * PanelSession.release queues it on the async executor once the channel is gone.
 */
package app.codec;

import app.core.Messages;
import java.util.concurrent.CancellationException;

final class CancelTask implements Runnable {

    private RetryTimer timer;

    CancelTask(RetryTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        timer.fail(new CancellationException(Messages.notConnected()));
    }
}
