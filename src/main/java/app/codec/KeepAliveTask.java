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
        if (panel.timerRef.compareAndSet(timer, null)) {
            try {
                Closeable handle = panel.closeableHolder.tryAcquire();
                if (handle != null) {
                    panel.closeableRef.set(handle);
                    panel.activeCallback = new RetryTimer(
                            settings.getTimeout(), settings.getRetries(),
                            panel.runnableCallback, panel.resultCallback);
                    panel.attach(panel.activeCallback);
                    panel.activeCallback.start();
                }
            } catch (Exception ex) {
                Closeables.closeAndClear(panel.closeableRef);
                panel.scheduleKeepAlive();
                panel.hub.notifyError(ex);
            }
        }
    }
}
