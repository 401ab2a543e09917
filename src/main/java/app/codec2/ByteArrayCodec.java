/*
 * Base for fields stored as a byte array. The first constructor int picks ValueCodec7 (1) or
 * ValueCodec15 (2), and subclasses supply validation, decoding and encoding over the raw bytes.
 * Writing reads the current bytes, lets encodeBytes overwrite them in place, then stores that same
 * array back.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Status;

abstract class ByteArrayCodec extends FieldAccessor
{
  protected final ValueCodec transform;

  protected ByteArrayCodec(BinaryCatalog context, BitRecord scope, ByteReader reader)
  {
    super(context, scope);

    switch (reader.readInt())
    {
      case 1:
        this.transform = new ValueCodec7();
        break;

      case 2:
        this.transform = new ValueCodec15();
        break;

      default:
        throw new ErrorCodeException(210688);
    }
  }

  @Override
  final Status readValue(ByteReader reader, int fieldId)
  {
    // A count of -1 reports Disabled and skips validateBytes entirely.
    return readCount(reader.copy()) == -1
      ? Status.Disabled : validateBytes(readBytes(reader, fieldId));
  }

  protected abstract Status validateBytes(byte[] bytes);

  @Override
  final Object transform(ByteReader reader, int fieldId, Object targetType)
  {
    return decodeBytes(readBytes(reader.copy(), fieldId), targetType);
  }

  protected abstract Object decodeBytes(byte[] bytes, Object obj);

  @Override
  final void writeObject(ByteReader reader, int id, Object obj)
  {
    byte[] bytes = readBytes(reader.copy(), id);

    encodeBytes(bytes, obj);

    writeBytes(reader, id, bytes);
  }

  protected abstract void encodeBytes(byte[] bytes, Object obj);
}
