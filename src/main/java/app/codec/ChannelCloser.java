/*
 * Hands each accepted object, cast to Closeable, to the session given at construction through
 * channelAcquired, and offers a static loop that fills a byte range from a stream.
 */
package app.codec;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * A callback that hands a closeable over to its session to be unregistered.
 */
public final class ChannelCloser implements Callback {

    private AbstractSession channel;

    ChannelCloser(AbstractSession channel) {
        this.channel = channel;
    }

    /**
     * True only when all length bytes arrived before the stream ended.
     */
    public static boolean readFully(InputStream in, byte[] bytes, int offset, int length) throws IOException {
        int read, actual = offset;
        while (length > 0 && (read = in.read(bytes, actual, length)) != -1) {
            length -= read;
            actual += read;
        }
        return length <= 0;
    }

    @Override
    public final void accept(Object t) {
        channel.channelAcquired((Closeable)t);
    }

}
