/*
 * Converts between a byte-array field and a dotted decimal string such as "1.2.3", with one byte
 * per number. Encoding parses and range-checks each number, passes the bytes through the
 * transform's normalize, copies them into the field and zero-fills the rest. Decoding runs compact
 * first unless a raw form is requested.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DottedVersionCodec extends ByteArrayCodec
{
  /**
   * Matches only digit groups separated by single dots, so "1..2", ".1" and "1." fail to match.
   */
  private static final Pattern dottedPattern = Pattern.compile("^[0-9]+(\\.[0-9]+)*$");

  DottedVersionCodec(BinaryCatalog context, BitRecord scope, ByteReader reader)
  {
    super(context, scope, reader);
  }

  private static final String toDottedString(byte[] byteValue)
  {
    String value;

    if (byteValue == null)
      value = null;
    else if (byteValue.length == 0)
      value = "";
    else
    {
      StringBuilder b = new StringBuilder();

      // Masking with 0xFF prints each byte unsigned, so the byte -1 shows as 255.
      b.append(byteValue[0] & 0xFF);

      for (int i = 1; i < byteValue.length; ++i)
        b.append('.').append(byteValue[i] & 0xFF);

      value = b.toString();
    }

    return value;
  }

  @Override
  protected final Status validateBytes(byte[] bytes)
  {
    Status status;

    try
    {
      // Any Throwable from compact, not only an exception, marks the bytes Invalid instead of
      // propagating.
      transform.compact(bytes);
      status = Status.Ok;
    }
    catch (Throwable t)
    {
      status = Status.Invalid;
    }

    return status;
  }

  @Override
  protected final Object decodeBytes(byte[] bytes, Object targetType)
  {
    Object value;

    // A String target acts as a mode name: "native-bytes" returns the stored array and
    // "native-text" prints it, and both skip compact.
    if (targetType != null && (targetType.getClass() == String.class))
    {
      String s = (String) targetType;

      if ("native-bytes".equals(s))
        return bytes;

      if ("native-text".equals(s))
        return toDottedString(bytes);
    }

    bytes = transform.compact(bytes);

    if (targetType == byte[].class)
      value = bytes;
    else if (targetType == null || targetType == String.class)
      value = toDottedString(bytes);
    else
      throw new IllegalArgumentException(Messages.valueNotSupported());

    return value;
  }

  @Override
  protected final void encodeBytes(byte[] bytes, Object obj)
  {
    byte[] byteArray;

    if (obj == null)
      byteArray = NumberConverter.EMPTY;
    else
    {
      Class<?> valueClass = obj.getClass();

      if (valueClass == byte[].class)
        byteArray = transform.normalize((byte[]) obj, getFactory().getContext());
      else if (valueClass == String.class)
      {
        String value = (String) obj;
        byte[] byteValue;

        if (AddressUtil.isNullOrEmpty(value))
          byteValue = NumberConverter.EMPTY;
        else
        {
          Matcher matcher = dottedPattern.matcher(value);

          if (!matcher.matches())
            throw new IllegalArgumentException(Messages.valueOutOfRange());

          String[] tokens = value.split("\\.");

          byteValue = new byte[tokens.length];

          for (int i = 0; i < tokens.length; ++i)
          {
            // The pattern admits only digits, so no sign reaches parseInt, but a very long digit
            // run still throws NumberFormatException, which is an IllegalArgumentException.
            int n = Integer.parseInt(tokens[i]);

            if (n < 0 || n > 255)
              throw new IllegalArgumentException(Messages.valueOutOfRange());

            byteValue[i] = (byte) n;
          }
        }

        byteArray = transform.normalize(byteValue, getFactory().getContext());
      }
      else
        throw new IllegalArgumentException(Messages.valueNotSupported());
    }


    // A normalized value longer than the field raises an error code; a shorter one leaves trailing
    // bytes, which the loop below sets to zero.
    if (byteArray.length > bytes.length)
      throw new ErrorCodeException(211204);

    if (byteArray.length > 0)
      System.arraycopy(byteArray, 0, bytes, 0, Math.min(byteArray.length, bytes.length));

    for (int i = byteArray.length; i < bytes.length; ++i)
      bytes[i] = 0;
  }
}
