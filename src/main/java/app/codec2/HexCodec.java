/*
 * Stores hex digits packed two per byte in a byte-array field, using the digit alphabet from
 * DigitCodec.forCode and an optional prefix byte. With the prefix, byte 0 holds the digit count
 * and the remaining bytes hold up to two digits each. Without it, the digit count is always twice
 * the field's byte count. readValue, transform and writeChars all apply this same layout.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;

final class HexCodec extends FieldAccessor
{
  private final DigitCodec formatter;
  private final boolean prefixed;

  HexCodec(BinaryCatalog context, BitRecord scope, ByteReader reader)
  {
    super(context, scope);

    // The first constructor int picks the digit alphabet; the second, 0 or 1, turns the count
    // prefix off or on.
    this.formatter = DigitCodec.forCode(reader.readInt());

    switch (reader.readInt())
    {
      case 0:
        this.prefixed = false;
        break;

      case 1:
        this.prefixed = true;
        break;

      default:
        throw new ErrorCodeException(9570820);
    }
  }

  private final void writeChars(ByteReader reader, int id, char[] chars)
  {
    int count, offset;

    if ((count = readCount(reader.copy())) == -1)
      throw new ErrorCodeException(13042177);

    byte[] bytes = new byte[count];
    int n, length;

    if (prefixed)
    {
      --count;

      // n is the digit capacity after the prefix byte; above 255 the count could not fit in byte
      // 0, so an error code is raised.
      if ((n = count << 1) > 255)
        throw new ErrorCodeException(9570825);

      length = chars.length;

      if (length > n)
        throw new IllegalArgumentException(ErrorMessages.dataTooLarge(chars.length));

      // For example, five digits in a four-byte field are stored as count 5 in byte 0 and digits
      // in bytes 1 to 3, with the last high nibble left 0.
      bytes[0] = (byte) chars.length;
      offset = 1;
    }
    else
    {
      if (chars.length != (length = count << 1))
        throw new IllegalArgumentException(ErrorMessages.invalidDataLength(chars.length));

      offset = 0;
    }

    // Two digits per byte, low nibble first.
    for (int i = 0; i < length; ++i)
    {
      if ((n = formatter.toDigit(chars[i])) == -1)
        throw new IllegalArgumentException(ErrorMessages.invalidCharacter(chars[i]));

      // Protects the packing below, since a digit outside 0 to 15 would not fit in one nibble.
      if (n < 0 || n > 15)
        throw new ErrorCodeException(9570826);

      int j = i / 2 + offset;

      if ((i & 1) == 0)
        bytes[j] = (byte) n;
      else
        bytes[j] |= (byte)((byte) n << 4);
    }

    writeBytes(reader, id, bytes);
  }

  @Override
  final Status readValue(ByteReader reader, int fieldId)
  {
    Status status = null;
    int offset = 0;

    if (readCount(reader.copy()) == -1)
      status = Status.Disabled;
    else
    {
      byte[] bytes = readBytes(reader, fieldId);
      int count = bytes.length << 1;

      if (prefixed)
      {
        if (bytes.length <= 0)
          throw new ErrorCodeException(9570821);

        count = bytes[0];
        count &= 0xFF;

        // A prefixed count needs (count+1)/2 bytes after byte 0; count 5 needs 3 bytes, so a field
        // of 3 or fewer bytes is Invalid.
        if ((count + 1) / 2 >= bytes.length)
          status = Status.Invalid;
        else
          offset = 1;
      }
      else
        offset = 0;

      if (status == null)
      {
        char[] chars = new char[(bytes.length - offset) << 1];

        for (int i = offset, j = 0; i < bytes.length; ++i)
        {
          byte ch = bytes[i];

          chars[j++] = formatter.toChar(ch & 0xF);
          chars[j++] = formatter.toChar(((int) ch >> 4) & 0xF);
        }

        // Only the first count decoded characters must be printable; padding nibbles beyond the
        // count are not checked.
        for (int i = 0; i < count; ++i)
        {
          if (chars[i] == 0)
          {
            status = Status.Invalid;
            break;
          }
        }

        if (status == null)
          status = Status.Ok;
      }
    }

    return status;
  }

  @Override
  final Object transform(ByteReader reader, int fieldId, Object targetType)
  {
    int offset;

    byte[] bytes = readBytes(reader, fieldId);
    int count = bytes.length << 1;

    if (prefixed)
    {
      if (bytes.length <= 0)
        throw new ErrorCodeException(9570823);

      count = bytes[0];
      count &= 0xFF;

      if ((count + 1) / 2 >= bytes.length)
        throw new ErrorCodeException(9570824);

      offset = 1;
    }
    else
      offset = 0;

    char[] encodedChars = new char[(bytes.length - offset) << 1];

    for (int i = offset, j = 0; i < bytes.length; ++i)
    {
      byte b = bytes[i];

      encodedChars[j++] = formatter.toChar(((int) b) & 0xF);
      encodedChars[j++] = formatter.toChar(((int) b >> 4) & 0xF);
    }

    // The char[] and String results both keep only the first count characters, so padding nibbles
    // are dropped.
    if (targetType == char[].class)
    {
      char[] chars = new char[count];

      if (count > 0)
        System.arraycopy(encodedChars, 0, chars, 0, count);

      return chars;
    }

    if (targetType == null || targetType == String.class)
      return new StringBuilder().append(encodedChars, 0, count).toString();

    throw new IllegalArgumentException(Messages.valueNotSupported());
  }

  @Override
  final void writeObject(ByteReader reader, int id, Object obj)
  {
    if (obj instanceof char[])
    {
      writeChars(reader, id, (char[]) obj);
      return;
    }

    if (obj instanceof String)
    {
      writeChars(reader, id, ((String) obj).toCharArray());
      return;
    }

    throw new IllegalArgumentException(Messages.valueNotSupported());
  }
}
