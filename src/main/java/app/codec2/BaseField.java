/*
 * Stores numeric-valued fields as longs and converts between those longs and Java objects. The
 * constructor reads one int after FieldAccessor's own setup. A nonzero value there is a catalog
 * offset holding a var-long default. That default serves as the null marker on read through
 * isNullValue, and as the value written when the object is null. Subclasses supply toLong for
 * writes and usually call toObject to box a value read back in the requested type.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;

abstract class BaseField extends FieldAccessor {
  /**
   * Zero means the field has no default, so no stored value counts as null and a null write is
   * refused.
   */
  private final int defaultIndex;

  protected BaseField(BinaryCatalog context, BitRecord scope, ByteReader reader) {
    super(context, scope);
    defaultIndex = reader.readInt();
  }

  /**
   * Number picks the smallest box that holds the value: 200 becomes a Short and 70000 an Integer.
   * Byte, Short and Integer also accept unsigned values of their width and wrap them: 200 as Byte
   * passes (200 >> 8 == 0) and becomes (byte)-56, while 300 throws.
   */
  protected static final Object toObject(long value, Object as) {
    if((as == null) || (as == Long.class)) return value;
    if(as == Number.class) {
      if((value >= Byte.MIN_VALUE) && (value <= Byte.MAX_VALUE)) {
        return (byte)(int)value;
      } else if((value >= Short.MIN_VALUE) && (value <= Short.MAX_VALUE)) {
        return (short)(int)value;
      } else if((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
        return (int)value;
      } else {
        return value;
      }
    } else if(as == Byte.class) {
      if((value >= Byte.MIN_VALUE) && (value <= Byte.MAX_VALUE)) {
        return (byte)(int)value;
      } else if((value >> 8) == 0) {
        return (byte)value;
      } else {
        throw new IllegalArgumentException(Messages.valueOutOfRange());
      }
    } else if(as == Short.class) {
      if((value >= Short.MIN_VALUE) && (value <= Short.MAX_VALUE)) {
        return (short)(int)value;
      } else if((value >> 16) == 0) {
        return (short)value;
      } else {
        throw new IllegalArgumentException(Messages.valueOutOfRange());
      }
    } else if(as == Integer.class) {
      if((value >= Integer.MIN_VALUE) && (value <= Integer.MAX_VALUE)) {
        return (int)value;
      } else if((value >> 32) == 0) {
        return (int)value;
      } else {
        throw new IllegalArgumentException(Messages.valueOutOfRange());
      }
    } else if(as == Boolean.class) {
      if(value == 0) {
        return Boolean.FALSE;
      } else if(value == 1) {
        return Boolean.TRUE;
      } else {
        throw new IllegalArgumentException(Messages.valueOutOfRange());
      }
    } else {
      throw new IllegalArgumentException(Messages.valueNotSupported());
    }
  }

  protected abstract long toLong(int index, Object obj);

  @Override
  Status readValue(ByteReader reader, int length) {
    // A -1 index marks the field disabled; any other index must lie in 1 to 64.
    int index = readInt(reader);
    if(index == -1) return Status.Disabled;
    if((index <= 0) || (index > 64)) throw new ErrorCodeException(9571072);
    return Status.Ok;
  }

  protected final boolean isNullValue(long l) {
    if(defaultIndex == 0) return false;
    // The default is re-read from the catalog on every call rather than cached.
    ByteReader reader = context.readerAt(defaultIndex);
    return l == reader.readVarLong();
  }

  @Override
  final void writeObject(ByteReader reader, int length, Object as) {
    long value;
    if(as == null) {
      // Null is written as the stored default, and is rejected when there is none.
      if(defaultIndex == 0) throw new NullPointerException(ErrorMessages.nullValueUnsupported());
      ByteReader defaultReader = context.readerAt(defaultIndex);
      value = defaultReader.readVarLong();
    } else {
      // The index is read from a copy so the reader stays positioned for writeLong.
      int index = readInt(reader.copy());
      value = toLong(index, as);
    }
    writeLong(reader, length, value);
  }
}
