/*
 * Integer field bounded either by explicit minimum and maximum values from the catalog or by the
 * limits BitExtender gives for the stored width. The constructor reads a BitExtender code. Only
 * when fixed_start is set does it read two more offsets, and a negative offset leaves that bound
 * null. Reads widen the stored value with extend and then check the bounds. Writes check the
 * bounds and mask the value to the width.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;

final class RangeField extends BaseField {
  private final BitExtender bounds;
  private final Long minValue;
  private final Long maxValue;

  RangeField(BinaryCatalog context, BitRecord scope, ByteReader reader, boolean fixed_start) {
    super(context, scope, reader);
    bounds = BitExtender.fromCode(reader.readInt());
    // Without fixed_start nothing more is read, and both bounds fall back to the BitExtender
    // limits.
    int loc = fixed_start ? reader.readInt() : -1;
    int maxOffset = fixed_start ? reader.readInt() : -1;
    minValue = (loc >= 0) ? context.readerAt(loc).readVarLong() : null;
    maxValue = (maxOffset >= 0) ? context.readerAt(maxOffset).readVarLong() : null;
    // The inverted-range check applies only when both bounds are present.
    if(fixed_start && (minValue != null) &&
      (maxValue != null) &&
      (minValue > maxValue)) {
      // Range is inverted.
      throw new ErrorCodeException(9704960);
    }
  }

  @Override
  protected final long toLong(int index, Object obj) {
    long l;
    if(obj instanceof Number) {
      l = ((Number)obj).longValue();
    } else if(obj instanceof String) {
      // Strings are parsed as decimal; a malformed string throws NumberFormatException.
      l = Long.parseLong((String)obj);
    } else {
      // Any type other than Number or String is rejected; null never arrives here, because
      // writeObject substitutes the default.
      throw new IllegalArgumentException(ErrorMessages.nullValueUnsupported());
    }
    long lower = (minValue != null) ? minValue : bounds.minValue(index);
    long upper = (maxValue != null) ? maxValue : bounds.maxValue(index);
    if((l < lower) || (l > upper)) {
      throw new IllegalArgumentException(Messages.valueOutOfRange());
    }
    // The value is masked to the field's width before it is stored.
    return bounds.mask(index, l);
  }

  @Override
  final Status readValue(ByteReader reader, int length) {
    int index = readInt(reader.copy());
    if(index == -1) return Status.Disabled;
    if((index <= 0) || (index > 64)) throw new ErrorCodeException(9570830);
    long l = readLong(reader, length);
    // The default value is accepted without any bounds check.
    if(isNullValue(l)) return Status.Ok;
    // Compared as transform compares: widened, against the limits or the bit width's own.
    l = bounds.extend(index, l);
    return (l >= ((minValue != null) ? minValue : bounds.minValue(index)) &&
      l <= ((maxValue != null) ? maxValue : bounds.maxValue(index))) ? Status.Ok : Status.Invalid;
  }

  @Override
  final Object transform(ByteReader reader, int length, Object as) {
    int index = readInt(reader.copy());
    long l = readLong(reader, length);
    if(isNullValue(l)) return null;
    l = bounds.extend(index, l);
    if((l < ((minValue != null) ? minValue : bounds.minValue(index))) ||
      (l > ((maxValue != null) ? maxValue : bounds.maxValue(index)))) {
      throw new IllegalStateException(ErrorMessages.invalidPropertyValue(Long.toString(l)));
    }
    // String requests get base-10 text; other types go through toObject narrowing.
    return (as == String.class) ? Long.toString(l, 10) : super.toObject(l, as);
  }
}
