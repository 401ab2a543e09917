/*
 * Integer field with an optional range table, an optional label table and a radix for string form;
 * zero table offsets mean absent. On read, the readRaw value is checked against the ranges and
 * shifted by the matching range's offset. It is then returned as a label, a radix string or a
 * narrowed number. On write, names go through the label table and numbers back through
 * applyOffsets. Subclasses may override readRaw to derive the value before these steps.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;

class NumericField extends BaseField {
  private final int radix;
  private final int rangeTable;
  private final int labelTable;

  NumericField(BinaryCatalog context, BitRecord scope, ByteReader reader) {
    super(context, scope, reader);
    radix = reader.readInt();
    // The radix must be positive; it is later used for both parsing and formatting strings.
    if(radix <= 0) throw new ErrorCodeException(9570828);
    rangeTable = reader.readInt();
    labelTable = reader.readInt();
  }

  /**
   * Ranges are (low, mid, high) triples scanned in ascending low order. The value is accepted when
   * low <= value <= mid, and the scan stops at the first range whose low exceeds it.
   */
  private static final boolean inTable(long value, ByteReader reader) {
    int n = reader.readInt();
    for(int i = 0; i < n; i++) {
      LongTriple r = new LongTriple(reader);
      if(value < r.low) break;
      if(value <= r.mid) return true;
    }
    return false;
  }

  // Maps an external value back into the stored range by removing the range's offset.
  private final long applyOffsets(long l) {
    if(rangeTable != 0) {
      ByteReader reader = context.readerAt(rangeTable);
      int n = reader.readInt();
      for(int i = 0; i < n; i++) {
        LongTriple r = new LongTriple(reader);
        // Example: for range (0, 9, 100), external 105 gives v = 5, which lies in 0 to 9, so 5 is
        // stored.
        long v = l - r.high;
        if((v >= r.low) && (v <= r.mid)) return v;
      }
      // With a range table present, a value matching no range cannot be written.
      throw new IllegalArgumentException(Messages.valueOutOfRange());
    }
    return l;
  }

  @Override
  protected final long toLong(int index, Object obj) {
    if(obj instanceof Number) return applyOffsets(((Number)obj).longValue());
    // Booleans become 0 or 1 directly, without passing through the range offsets.
    if(obj == Boolean.FALSE) return 0;
    if(obj == Boolean.TRUE) return 1;
    if(obj instanceof String) {
      if(labelTable != 0) {
        ByteReader labels = context.readerAt(labelTable);
        Triple table = new Triple(labels);
        // A name is resolved to an id and then to a value within the label table's span. If either
        // step yields 0, the string is parsed as a number in the field's radix.
        int propId = context.lookupIdByName((String)obj);
        if(propId != 0) {
          int valueOffset = context.lookupValueInRange(
            table.first, table.second, propId);
          if(valueOffset != 0) {
            return context.readerAt(valueOffset).readVarLong();
          }
        }
      }
      try {
        return applyOffsets(Long.parseLong((String)obj, radix));
      } catch(NumberFormatException e) {
      }
    }
    if(!(obj instanceof Boolean)) throw new IllegalArgumentException(Messages.valueNotSupported());
    return (Boolean)obj ? 1 : 0;
  }

  @Override
  final Status readValue(ByteReader reader, int length) {
    int index = readInt(reader.copy());
    if(index == -1) return Status.Disabled;
    if((index <= 0) || (index > 64)) throw new ErrorCodeException(9570830);
    long value = readRaw(reader, length);
    // The default value is valid even when it lies outside every range.
    return (isNullValue(value) || (rangeTable == 0) || inTable(value, context.readerAt(rangeTable))) ?
      Status.Ok : Status.Invalid;
  }

  @Override
  final Object transform(ByteReader reader, int length, Object as) {
    long l = readRaw(reader, length);
    if(isNullValue(l)) return null;
    if(as == String.class) {
      if(labelTable != 0) {
        Triple triple = new Triple(context.readerAt(labelTable));
        // Labels are looked up only for String requests; a value with no label falls back to the
        // radix string.
        int label = context.lookupByLong(triple.first, triple.third, l);
        if(label != 0) {
          return context.readerAt(label).readCString();
        }
      }
    }
    if(rangeTable != 0) {
      ByteReader rangeReader = context.readerAt(rangeTable);
      int n = rangeReader.readInt();
      boolean found = false;
      for(int i = 0; i < n; i++) {
        LongTriple r = new LongTriple(rangeReader);
        if(l < r.low) break;
        if(l <= r.mid) {
          // Adds the range's offset, the inverse of applyOffsets: stored 5 in range (0, 9, 100)
          // reads as 105.
          l += r.high;
          found = true;
          break;
        }
      }
      if(!found) throw new IllegalStateException(ErrorMessages.invalidPropertyValue(Long.toString(l)));
    }
    // The radix string is upper-cased: 255 in radix 16 gives "FF".
    return as == String.class ? Long.toString(l, radix).toUpperCase() : super.toObject(l, as);
  }

  protected long readRaw(ByteReader reader, int length) {
    return readLong(reader, length);
  }
}
