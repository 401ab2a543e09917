/*
 * Result sink for keep-alive pings. It removes the session's ping timer from the pending slot,
 * reports any error and whether the panel answered to the hub, and releases the keep-alive ticket.
 * Finally it schedules the next keep-alive.
 */
package app.codec;

final class ResultCallback implements BiCallback<byte[], Throwable> {

    private PanelSession session;

    ResultCallback(PanelSession session) {
        this.session = session;
    }

    @Override
    public final void accept(byte[] reply, Throwable e) {
        session.detach(session.pingTimer);
        session.pingTimer = null;
        if (e != null)
            session.hub.notifyError(e);
        session.hub.notifyEnabled(reply != null);
        Closeables.closeAndClear(session.keepAliveTicket);
        session.scheduleKeepAlive();
    }
}
