/*
 * Stores a four- or six-digit decimal string in a numeric field as a packed value. The low 16 bits
 * hold the last four digits, and bits 16 to 23 hold either the marker 0xFF for four digits or the
 * leading two digits for six. readValue checks that packing, and transform rebuilds the string
 * with its leading zeros.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;

final class DecimalCodec extends BaseField
{
  DecimalCodec(BinaryCatalog context, BitRecord scope, ByteReader reader)
  {
    super(context, scope, reader);
  }

  // Four digits keep 0xFF in the upper part; six digits keep their leading two digits there.
  private static final long parseDecimal(String s)
  {
    // parseInt accepts a leading sign, so "-123" passes the four-character length case and is then
    // rejected by the range test.
    int n = Integer.parseInt(s);
    long val;

    switch (s.length())
    {
      case 4:
        if (n < 0 || n > 9999)
          throw new IllegalArgumentException(Messages.valueOutOfRange());

        val = 0xFF0000 | n;
        break;

      case 6:
        if (n < 0 || n > 999999)
          throw new IllegalArgumentException(Messages.valueOutOfRange());

        // For example, "123456" gives 12 above and 3456 below, which is 0x0C0D80. "001234" keeps 0
        // above, which stays distinct from "1234" and its 0xFF marker.
        val = ((n / 10000) << 16) | (n % 10000);
        break;

      default:
        throw new IllegalArgumentException(Messages.valueOutOfRange());
    }

    return val;
  }

  @Override
  protected final long toLong(int count, Object obj)
  {
    if (obj instanceof char[])
      return parseDecimal(new String((char[]) obj));

    if (obj instanceof String)
      return parseDecimal((String) obj);

    throw new IllegalArgumentException(Messages.valueNotSupported());
  }

  @Override
  final Status readValue(ByteReader reader, int fieldId)
  {
    int count = readInt(reader.copy());
    Status status;

    if (count == -1)
      status = Status.Disabled;
    else
    {
      // The count is the bit width; a width outside 1 to 64 raises an error code instead of
      // returning a status.
      if (count <= 0 || count > 64)
        throw new ErrorCodeException(9570817);

      long val = readLong(reader, fieldId);

      if (val < 0 || val >= 0xFFFFFF || ((int) val & 0xFFFF) > 9999)
        status = Status.Invalid;
      else
      {
        int v2 = (int) val >>> 16;

        status = (v2 == 0xFF || v2 <= 99) ? Status.Ok : Status.Invalid;
      }
    }

    return status;
  }

  @Override
  final Object transform(ByteReader reader, int fieldId, Object targetType)
  {
    int count = readInt(reader.copy());

    if (count == -1)
      throw new ErrorCodeException(13042176);

    long val = readLong(reader, fieldId);

    if (isNullValue(val))
      return null;

    if (val < 0 || val >= 0xFFFFFF)
      throw new IllegalStateException(
        ErrorMessages.invalidPropertyValue(Long.toString(val)));

    int encoded = (int) val;
    int n = encoded & 0xFFFF, n2, digits;

    if (n > 9999)
      throw new IllegalStateException(
        ErrorMessages.invalidPropertyValue(Long.toString(n)));

    if ((n2 = encoded >>> 16) == 0xFF)
      digits = 4;
    else if (n2 <= 99)
    {
      // For example, encoded 0x0C0D80 gives n2 = 12 and n = 3456, so n becomes 123456 and six
      // digits are written.
      n += n2 * 10000;
      digits = 6;
    }
    else
      throw new IllegalStateException(
        ErrorMessages.invalidPropertyValue(Long.toString(n2)));

    char[] encoded2 = new char[digits];

    // Digits are filled from the right and leftover positions get '0', so 0xFF0007 decodes to
    // "0007".
    for (int i = 1; i <= digits; ++i)
    {
      encoded2[digits - i] = Character.forDigit(n % 10, 10);
      n /= 10;
    }

    if (targetType == char[].class)
      return encoded2;

    if (targetType == null || targetType == String.class)
      return String.valueOf(encoded2);

    throw new IllegalArgumentException(ErrorMessages.nullValueUnsupported());
  }
}
