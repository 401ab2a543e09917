/*
 * Stores a fixed-length hex string in a numeric field whose bit width must be a multiple of four,
 * with one digit per four bits. Encoding parses exactly width/4 digits into a long, most
 * significant first. Decoding fills width/4 characters starting from the low nibbles. A nibble
 * that the DigitCodec cannot print makes readValue report Invalid and makes transform throw.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;

final class FixedHexCodec extends BaseField
{
  protected FixedHexCodec(BinaryCatalog context, BitRecord scope, ByteReader reader)
  {
    super(context, scope, reader);
  }

  private static final long parseHex(String s, int length)
  {
    if (s.length() != length)
      throw new IllegalArgumentException(Messages.valueOutOfRange());

    long x = 0;
    DigitCodec hexFormatter = DigitCodec.forCode(2);
    int y;

    for (int i = 0; i < length; ++i)
    {
      // Shifting before adding leaves the first character in the highest nibble: "1F" gives 0x1
      // and then 0x1F, which is 31.
      x <<= 4;
      
      y = hexFormatter.toDigit(s.charAt(i));

      if (-1 == y)
        throw new IllegalArgumentException(Messages.valueOutOfRange());

      x += y;

    }

    return x;
  }

  private static final boolean fillHex(long y, char[] hexChars)
  {
    boolean b = true;
    DigitCodec hexFormatter = DigitCodec.forCode(2);

    for (int i = hexChars.length - 1; i >= 0; --i)
    {
      // Each step takes the lowest nibble and fills chars from the right.
      char ch = hexFormatter.toChar((int)(y & 0xF));

      // A zero char from toChar counts as unprintable and stops the fill with a failure result.
      if (ch == 0)
      {
        b = false;
        break;
      }

      hexChars[i] = ch;
      y >>= 4;
    }

    return b;
  }

  // Bit count divided into hex digits, or -1 when the field is disabled.
  private final int readLength(ByteReader reader)
  {
    int length = readInt(reader), l;

    if (length == -1)
      l = -1;
    else if (length <= 0 || length > 64 || (length % 4) != 0)
      throw new ErrorCodeException(9570817);
    else
      l = (int) (length / 4);

    return l;
  }

  @Override
  protected final long toLong(int count, Object obj)
  {
    // The count here is the bit width; a width that is not a multiple of four raises an error code
    // before any parsing.
    if (count % 4 != 0)
      throw new ErrorCodeException(10753536);

    try
    {
      if (obj instanceof char[])
        return parseHex(new String((char[]) obj), count / 4);

      if (obj instanceof String)
        return parseHex((String) obj, count / 4);
    }
    catch (IllegalArgumentException e)
    {
      throw new IllegalArgumentException(Messages.valueOutOfRange(), e);
    }

    throw new IllegalArgumentException(Messages.valueNotSupported());
  }

  @Override
  final Status readValue(ByteReader reader, int fieldId)
  {
    Status status;
    int length = readLength(reader.copy());

    if (length == -1)
      status = Status.Disabled;
    else
    {
      long value = readLong(reader, fieldId);

      // A null marker in the field counts as Ok without any check of its digits.
      if (isNullValue(value))
        status = Status.Ok;
      else
        status = fillHex(value, new char[length]) ? Status.Ok : Status.Invalid;
    }

    return status;
  }

  @Override
  final Object transform(ByteReader reader, int fieldId, Object targetType)
  {
    int length = readLength(reader.copy());

    if (length == -1)
      throw new ErrorCodeException(13042258);

    long value = readLong(reader, fieldId);
    Object object;

    if (isNullValue(value))
      object = null;
    else
    {
      char[] hexChars = new char[length];

      if (!fillHex(value, hexChars))
        throw new IllegalStateException(
          ErrorMessages.invalidPropertyValue(Long.toString(value)));

      if (targetType == char[].class)
        object = hexChars;
      else if (targetType == null || targetType == String.class)
        object = new String(hexChars);
      else
        throw new IllegalArgumentException(Messages.valueNotSupported());
    }

    return object;
  }
}
