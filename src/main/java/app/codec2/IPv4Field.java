/*
 * Maps a stored 32-bit value to an IPv4 address and back. Writes accept an Integer, a 4-byte
 * array, a String parsed by AddressUtil, or an InetAddress with a 4-byte address. Each is packed
 * big-endian, with the first byte highest. Reads return a dotted string by default, or an Integer,
 * byte[] or InetAddress as requested. The stored default reads as null.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class IPv4Field extends BaseField {
  IPv4Field(BinaryCatalog context, BitRecord scope, ByteReader reader) {
    super(context, scope, reader);
  }

  @Override
  protected final long toLong(int index, Object obj) {
    if(obj instanceof Integer) return (Integer)obj;
    if(obj instanceof byte[]) {
      byte[] arr = (byte[])obj;
      if(arr.length != 4) throw new IllegalArgumentException(ErrorMessages.invalidDataLength(arr.length));
      // Example: bytes 192, 168, 1, 10 pack to 0xC0A8010A.
      return ((arr[0] & 0xff) << 24) | ((arr[1] & 0xff) << 16) | ((arr[2] & 0xff) << 8) | (arr[3] & 0xff);
    }
    if(obj instanceof String) {
      byte[] arr = AddressUtil.parseAddress((String)obj).getAddress();
      if(arr.length != 4) throw new IllegalArgumentException(Messages.valueNotSupported());
      return ((arr[0] & 0xff) << 24) | ((arr[1] & 0xff) << 16) | ((arr[2] & 0xff) << 8) | (arr[3] & 0xff);
    }
    if(obj instanceof InetAddress) {
      byte[] arr = ((InetAddress)obj).getAddress();
      if(arr.length != 4) throw new IllegalArgumentException(Messages.valueNotSupported());
      return ((arr[0] & 0xff) << 24) | ((arr[1] & 0xff) << 16) | ((arr[2] & 0xff) << 8) | (arr[3] & 0xff);
    }
    throw new IllegalArgumentException(Messages.valueNotSupported());
  }

  @Override
  final Object transform(ByteReader reader, int length, Object as) {
    long l = readLong(reader, length);
    if(isNullValue(l)) return null;
    // Stored values must fit in unsigned 32 bits.
    if((l < 0) || (l > 0xffffffffL)) throw new ErrorCodeException(9571073);
    // The int keeps all 32 bits, so 0xC0A8010A comes back as -1062731510.
    if(as == Integer.class) return (int)l;
    byte[] bytes = new byte[] {(byte)(l >> 24), (byte)(l >> 16), (byte)(l >> 8), (byte)l};
    if(as == byte[].class) return bytes;
    if((as != null) && (as != String.class)) {
      if(as == InetAddress.class) {
        try {
          // A null host name with raw bytes builds the address without any name-service lookup.
          return InetAddress.getByAddress(null, bytes);
        } catch(UnknownHostException e) {
          throw new ErrorCodeException(13042178, e);
        }
      }
      throw new IllegalArgumentException(Messages.valueNotSupported());
    }
    // Masking with 0xff undoes byte sign extension, so 0xC0 prints as 192 rather than -64.
    return String.format("%d.%d.%d.%d", bytes[0] & 0xff, bytes[1] & 0xff, bytes[2] & 0xff, bytes[3] & 0xff);
  }
}
