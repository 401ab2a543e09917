/*
 * Reads and writes a boolean held in a numeric field. The first int of the constructor's stream
 * sets inversion: 0 keeps values as stored, 1 flips them on both read and write, and any other
 * value fails. On write, only Boolean and the numbers 0 and 1 are accepted; reads can be widened
 * to Byte, Short, Integer or Long.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;

final class BooleanCodec extends FieldAccessor
{
  private final boolean negative;

  BooleanCodec(BinaryCatalog context, BitRecord scope, ByteReader reader)
  {
    super(context, scope);

    switch (reader.readInt())
    {
      case 0:
        this.negative = false;
        break;

      case 1:
        this.negative = true;
        break;

      default:
        throw new ErrorCodeException(9570827);
    }
  }

  private final void writeBoolean(ByteReader reader, int id, boolean b)
  {
    // With inversion on, the XOR stores true as 0 and false as 1, and the matching XOR in
    // readBoolean restores the caller's value.
    writeLong(reader, id, (b ^ negative) ? 1 : 0);
  }

  private final boolean readBoolean(ByteReader reader, int id)
  {
    return (readLong(reader, id) != 0) ^ negative;
  }

  @Override
  final Status readValue(ByteReader reader, int fieldId)
  {
    Status status;
    // A count of -1 marks a disabled field and 1 is the only other count accepted; any other count
    // raises an error code instead of returning a status.
    int count = readInt(reader.copy());

    if (count == -1)
      status = Status.Disabled;
    else if (count == 1)
      status = Status.Ok;
    else
      throw new ErrorCodeException(9570827);

    return status;
  }

  @Override
  final Object transform(ByteReader reader, int fieldId, Object targetType)
  {
    if (targetType == null || targetType == Boolean.class)
      return readBoolean(reader, fieldId);

    if (targetType == Byte.class)
      return (byte) (readBoolean(reader, fieldId) ? 1 : 0);

    if (targetType == Short.class)
      return (short) (readBoolean(reader, fieldId) ? 1 : 0);

    if (targetType == Integer.class)
      return (int) (readBoolean(reader, fieldId) ? 1 : 0);

    if (targetType == Long.class)
      return (long) (readBoolean(reader, fieldId) ? 1 : 0);

    throw new IllegalArgumentException(Messages.valueNotSupported());
  }

  @Override
  final void writeObject(ByteReader reader, int id, Object obj)
  {
    if (obj instanceof Boolean)
      writeBoolean(reader, id, ((Boolean) obj));
    else if (obj instanceof Number)
    {
      // Any Number is truncated to long first, so the Double 1.5 becomes 1 and is written as true.
      long n = ((Number) obj).longValue();

      if (n == 0)
        writeBoolean(reader, id, false);
      else if (n == 1)
        writeBoolean(reader, id, true);
      else
        throw new IllegalArgumentException(Messages.valueOutOfRange());
    }
    else
      throw new IllegalArgumentException(Messages.valueNotSupported());
  }
}
