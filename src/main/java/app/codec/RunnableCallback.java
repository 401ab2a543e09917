/*
 * Send action for keep-alive pings: each attempt encodes the precomputed ping frame with the
 * session's current cipher and writes it. It then runs the Runnable it was given.
 */
package app.codec;

final class RunnableCallback implements Callback<Runnable> {

    private PanelSession session;

    RunnableCallback(PanelSession session) {
        this.session = session;
    }

    @Override
    public final void accept(Runnable r) {
        byte[] frame = session.encodeFrame(FrameCodec.pingFrame);
        session.send(frame, 0, frame.length);
        r.run();
    }
}
