package app.codec;

final class ResultCallback implements BiCallback<byte[], Throwable> {

    private PanelSession session;

    ResultCallback(PanelSession session) {
        this.session = session;
    }

    @Override
    public final void accept(byte[] i, Throwable e) {
        session.detach(session.activeCallback);
        session.activeCallback = null;
        if (e != null)
            session.listener.notifyError(e);
        session.listener.notifyEnabled(i != null);
        Closeables.closeAndClear(session.closeableRef);
        session.scheduleKeepAlive();
    }
}
