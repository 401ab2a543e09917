/*
 * Reads a length-prefixed payload from a stream and parses it into a CodecInfo. The first 16 bytes
 * give the total size through readSize and also form the start of the buffer. The rest is read in
 * chunks up to that size. Any short header, size under 16, early end of stream or failed parse
 * ends in IllegalArgumentException.
 */
package app.codec2;

import app.core.CodecInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public final class BlobReader {
  private static final WeakHashMap<File, CodecInfo> cache = new WeakHashMap<File, CodecInfo>();

  public static final CodecInfo readPayload(InputStream in) throws IOException {
    byte[] tmp = new byte[16];
    if(!StreamUtil.readFully(in, tmp, 0, 16)) throw new IllegalArgumentException();
    final int size = BitRecord.ByteRange.readSize(tmp);
    // The size includes the 16 header bytes already read, because readBody subtracts them from the
    // remainder.
    if(size < 16) throw new IllegalArgumentException();
    byte[] bytes = readBody(in, tmp, size);
    if(bytes == null) {
      throw new IllegalArgumentException(ErrorMessages.unableToReadDriverFile());
    }
    CodecInfo d = BitRecord.ByteRange.parseHeader(bytes);
    if(d == null) throw new IllegalArgumentException();
    return d;
  }

  private static byte[] readBody(InputStream in, byte[] head, int size) throws IOException {
    // Initial capacity is capped at 65536 bytes so a large declared size does not allocate up
    // front; the buffer grows as data arrives.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 65536));
    out.write(head, 0, head.length);
    byte[] chunk = new byte[8192];
    int remaining = size - head.length;
    while(remaining > 0) {
      int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
      // End of stream before size bytes arrive returns null, which readPayload turns into an
      // exception.
      if(n < 0) return null;
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
}
