package app.codec;

final class RunnableCallback implements Callback<Runnable> {

    private PanelSession session;

    RunnableCallback(PanelSession session) {
        this.session = session;
    }

    @Override
    public final void accept(Runnable r) {
        byte[] i = session.encodeFrame(FrameCodec.emptyFrame);
        session.send(i, 0, i.length);
        r.run();
    }
}
