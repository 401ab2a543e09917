/*
 * Sends one keep-alive ping for a panel session when the timer fires. It takes a send-queue ticket
 * if one is free, then starts a retry timer that sends the ping and reports to the session's
 * result handler. On failure it releases the ticket, schedules the next keep-alive and reports the
 * error.
 */
package app.codec;

import app.core.TimingSettings;
import java.io.Closeable;
import java.util.Timer;
import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {

    private PanelSession panel;
    private Timer timer;
    private TimingSettings settings;

    KeepAliveTask(PanelSession panel, Timer timer, TimingSettings settings) {
        super();
        this.panel = panel;
        this.timer = timer;
        this.settings = settings;
    }

    @Override
    public final void run() {
        // compareAndSet succeeds only while this task's timer is still the session's current one,
        // so a timer that was replaced or cleared in the meantime fires with no effect.
        if (panel.keepAliveTimer.compareAndSet(timer, null)) {
            try {
                Closeable handle = panel.sendQueue.tryAcquire();
                if (handle != null) {
                    panel.keepAliveTicket.set(handle);
                    panel.pingTimer = new RetryTimer(
                            settings.getTimeout(), settings.getRetries(),
                            panel.pingSender, panel.pingResult);
                    panel.attach(panel.pingTimer);
                    panel.pingTimer.start();
                }
            } catch (Exception ex) {
                Closeables.closeAndClear(panel.keepAliveTicket);
                panel.scheduleKeepAlive();
                panel.hub.notifyError(ex);
            }
        }
    }
}
