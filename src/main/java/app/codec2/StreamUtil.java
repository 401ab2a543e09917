/*
 * Reads exactly length bytes into the array from offset, looping over partial reads; false means
 * the stream ended first.
 */
package app.codec2;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {

    public static final boolean readFully(InputStream in, byte[] bytes, int offset, int length) throws IOException {
        int read, actual = offset;
        while (length > 0 && (read = in.read(bytes, actual, length)) != -1) {
            length -= read;
            actual += read;
        }
        return length <= 0;
    }

}
