/*
 * Maps a byte-array field to a non-negative int, using the transform's bitLength to decode and
 * setByteValue to encode. A negative bitLength result marks the bytes Invalid on read and makes
 * decoding throw.
 */
package app.codec2;

import app.core.Messages;
import app.core.Status;

final class IntegerCodec extends ByteArrayCodec
{
  IntegerCodec(BinaryCatalog context, BitRecord scope, ByteReader reader)
  {
    super(context, scope, reader);
  }

  @Override
  protected final Status validateBytes(byte[] bytes)
  {
    return transform.bitLength(bytes) < 0 ? Status.Invalid : Status.Ok;
  }

  @Override
  protected final Object decodeBytes(byte[] bytes, Object targetType)
  {
    int v = transform.bitLength(bytes);

    if (v < 0)
      throw new IllegalStateException(ErrorMessages.invalidPropertyValue("nativeValue"));

    Object targetValue;

    if (targetType == null)
      targetValue = Integer.valueOf(v);
    else if (targetType == String.class)
      targetValue = Integer.toString(v);
    else
    {
      // A null conversion result is rejected with an exception instead of being returned.
      targetValue = NumberConverter.convertTo(v, targetType);

      if (targetValue == null)
        throw new IllegalArgumentException(ErrorMessages.nullValueUnsupported());
    }
    
    return targetValue;
  }

  @Override
  protected final void encodeBytes(byte[] bytes, Object obj)
  {
    if (obj == null)
      throw new NullPointerException(ErrorMessages.nullValueUnsupported());

    long v = NumberConverter.toNonNegativeLong(obj);

    // Values above Integer.MAX_VALUE are refused, so the cast to int below cannot wrap.
    if (v < 0 || v > Integer.MAX_VALUE)
      throw new IllegalArgumentException(Messages.valueOutOfRange());

    transform.setByteValue(bytes, (int) v, getFactory().getContext());
  }
}
