/*
 * Maps a byte-array field to and from BigInteger through the transform that ByteArrayCodec picks.
 * Every byte array is accepted as valid. Decoding returns the BigInteger itself, its decimal
 * string, or a narrower number through NumberConverter.
 */
package app.codec2;

import app.core.Status;
import java.math.BigInteger;

final class BigIntegerCodec extends ByteArrayCodec
{
  protected BigIntegerCodec(BinaryCatalog context, BitRecord scope, ByteReader reader)
  {
    super(context, scope, reader);
  }

  @Override
  protected final Status validateBytes(byte[] bytes)
  {
    return Status.Ok;
  }

  @Override
  protected final Object decodeBytes(byte[] bytes, Object targetType)
  {
    BigInteger b = transform.getValue(bytes);

    if (targetType == null || targetType == BigInteger.class)
      return b;

    if (targetType == String.class)
      return b.toString();

    // longValueExact throws ArithmeticException when the value does not fit in a long, so an
    // oversized value fails before any narrowing to the target type.
    return NumberConverter.convertTo(b.longValueExact(), targetType);
  }

  @Override
  protected final void encodeBytes(byte[] bytes, Object obj)
  {
    BigInteger b;

    if (obj == null)
      throw new NullPointerException(ErrorMessages.nullValueUnsupported());

    // These are exact class checks, so a subclass of BigInteger does not take this branch and
    // falls through to NumberConverter.
    if (obj.getClass() == BigInteger.class)
      b = (BigInteger) obj;
    else if (obj.getClass() == String.class)
      b = new BigInteger((String)obj);
    else
    {
      long y = NumberConverter.toNonNegativeLong(obj);

      if (y < 0)
        throw new IllegalArgumentException(ErrorMessages.nullValueUnsupported());

      b = BigInteger.valueOf(y);
    }

    transform.setValue(bytes, b);
  }
}
