/*
 * Date or date-time field stored as Bcd digits. The compact form is a 32-bit date, with the year
 * in the top 16 bits, then month, then day. The full form puts that date in the upper 32 bits and
 * a time word in the lower 32: hour, minute, second, a tenths nibble and a zone nibble. readValue
 * reports bad digits as Invalid, while transform throws on them. transform builds a Date or
 * returns the raw long, or an int for compact fields. toLong accepts a Date, or an already-encoded
 * Integer or Long once its digits check out.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class DateTimeType extends BaseField {
  private final boolean compact;

  protected DateTimeType(BinaryCatalog context, BitRecord scope, ByteReader reader) {
    super(context, scope, reader);
    // The descriptor must hold zero here; any other value fails construction.
    if(reader.readInt() != 0) throw new ErrorCodeException(10749953);
    switch(reader.readInt()) {
      case 0:
        compact = false;
        break;
      case 1:
        compact = true;
        break;
      default:
        throw new ErrorCodeException(10749954);
    }
  }

  /**
   * Rejects a zero year, month or day and months over 12, then asks Calendar for the month's
   * length, so leap years count: day 29 of February passes in 2024 and fails in 2023.
   */
  private static final boolean isValidDate(int value) {
    if(!Bcd.isValidBcd(value)) return false;
    int year = (int)Bcd.fromBcd((value >> 16) & 0xffff);
    int mon = (int)Bcd.fromBcd((value >> 8) & 0xff);
    int day = (int)Bcd.fromBcd(value & 0xff);
    if(year == 0 || mon == 0 || day == 0 || mon > 12) return false;
    Calendar c = Calendar.getInstance();
    // Day 1 is set so that getActualMaximum reports the length of the intended month.
    c.set(year, mon - 1, 1);
    if(day > c.getActualMaximum(Calendar.DATE)) return false;
    return true;
  }

  private static final boolean isValidTime(int value) {
    if(!Bcd.isValidBcd(value)) return false;
    // Every part must be in range: hours 0-23, minutes and seconds 0-59, tenths 0-9, zone 0-2.
    return Bcd.fromBcd(value >>> 24) <= 23
      && Bcd.fromBcd((value >>> 16) & 0xff) <= 59
      && Bcd.fromBcd((value >>> 8) & 0xff) <= 59
      && Bcd.fromBcd((value >>> 4) & 0xf) <= 9
      && Bcd.fromBcd(value & 0xf) <= 2;
  }

  @Override
  protected final long toLong(int index, Object obj) {
    // The stored width must match the form: 32 for compact, 64 for full.
    if(index != (compact ? 32 : 64)) throw new ErrorCodeException(9900290);
    long value;
    if(obj instanceof Date) {
      Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      t.setTime((Date)obj);
      if(compact) {
        value =
          (long)t.get(Calendar.YEAR) * 10000 +
          (long)(t.get(Calendar.MONTH) + 1) * 100 +
          (long)(t.get(Calendar.DAY_OF_MONTH));
      } else {
        // Worked example: 2024-03-05 14:07:09.250 UTC gives 20240305140709, then 2024030514070900,
        // then adding 2 * 10 gives 2024030514070920. The final 0 is the zone digit that transform
        // reads as UTC.
        value =
          (long)t.get(Calendar.YEAR) * 10000000000L +
          (long)(t.get(Calendar.MONTH) + 1) * 100000000 +
          (long)(t.get(Calendar.DAY_OF_MONTH)) * 1000000 +
          (long)(t.get(Calendar.HOUR_OF_DAY)) * 10000 +
          (long)(t.get(Calendar.MINUTE)) * 100 +
          (long)(t.get(Calendar.SECOND));
        // Tenths of a second go in the second-to-last digit; the last digit stays zero.
        value *= 100;
        value += (long)(t.get(Calendar.MILLISECOND) / 100) * 10;
      }
      // A compact 2024-03-05 is 20240305 here, and Bcd.toBcd packs the digits into the nibble
      // layout the read methods expect.
      return Bcd.toBcd(value);
    }
    if(compact && (obj instanceof Integer)) {
      if(!isValidDate((Integer)obj)) throw new IllegalArgumentException(Messages.valueNotSupported());
      // An Integer is taken as an already-encoded compact date; the mask keeps it as unsigned 32
      // bits.
      return ((Integer)obj) & 0xffffffffL;
    }
    if(!(obj instanceof Long)) throw new IllegalArgumentException(Messages.valueNotSupported());
    if(compact) {
      // A compact Long must fit in an int exactly before it is treated as an encoded date.
      if(((Long)obj).intValue() != ((Long)obj)) throw new IllegalArgumentException(Messages.valueNotSupported());
      int iv = (int)(long)(Long)obj;
      if(!isValidDate(iv)) throw new IllegalArgumentException(Messages.valueNotSupported());
      return ((Long)obj) & 0xffffffffL;
    }
    // A full Long is checked in two halves: the upper 32 bits as the date and the lower 32 bits as
    // the time.
    if(!(isValidDate((int)((Long)obj >>> 32)) && isValidTime((int)(long)(Long)obj))) {
      throw new IllegalArgumentException(Messages.valueNotSupported());
    }
    return (Long)obj;
  }

  @Override
  final Status readValue(ByteReader reader, int length) {
    // The index is read from a copy so readLong still starts at the field.
    int index = readInt(reader.copy());
    if(index == -1) return Status.Disabled;
    if(index != (compact ? 32 : 64)) throw new ErrorCodeException(9900289);
    long value = readLong(reader, length);
    if(compact) {
      return isValidDate((int)value) ? Status.Ok : Status.Invalid;
    } else {
      return isValidDate((int)(value >>> 32)) && isValidTime((int)value) ? Status.Ok : Status.Invalid;
    }
  }

  @Override
  final Object transform(ByteReader reader, int length, Object as) {
    // Stored data that fails the checks throws here, whereas readValue only reports it as Invalid.
    long l = readLong(reader, length);
    int date, time;
    if(compact) {
      date = (int)l;
      time = 0;
    } else {
      date = (int)(l >>> 32);
      time = (int)l;
      if(!isValidTime(time)) throw new IllegalStateException(ErrorMessages.invalidPropertyValue(Long.toString(l)));
    }
    if(!isValidDate(date)) throw new IllegalStateException(ErrorMessages.invalidPropertyValue(Long.toString(l)));
    if(as == null || as == Date.class) {
      int year = (int)Bcd.fromBcd((date >> 16) & 0xffff);
      int month = (int)Bcd.fromBcd((date >> 8) & 0xff) - 1;
      int day = (int)Bcd.fromBcd(date & 0xff);
      int hour = 0, min = 0, sec = 0, msec = 0;
      // Compact dates and zone nibble 1 use this default-zone calendar; nibble 0 switches to UTC
      // and nibble 2 to the default zone.
      Calendar c = Calendar.getInstance();
      if(!compact) {
        hour = (int)Bcd.fromBcd((time >> 24) & 0xff);
        min = (int)Bcd.fromBcd((time >> 16) & 0xff);
        sec = (int)Bcd.fromBcd((time >> 8) & 0xff);
        // The tenths digit times 100 gives milliseconds: 3 becomes 300.
        msec = (int)Bcd.fromBcd((time >> 4) & 0xf) * 100;
        // The low nibble selects the time zone.
        switch(time & 0xf) {
          case 0:
            c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            break;
          case 1:
            break;
          case 2:
            c = Calendar.getInstance(TimeZone.getDefault());
            break;
          default:
            throw new IllegalStateException(ErrorMessages.invalidPropertyValue(Long.toString(l)));
        }
      }
      c.set(year, month, day, hour, min, sec);
      // Milliseconds are set separately because the six-argument set leaves the current time's
      // milliseconds in place.
      c.set(Calendar.MILLISECOND, msec);
      return c.getTime();
    } else if(as == Long.class) {
      return l;
    } else if(!compact || (as != Integer.class)) {
      throw new IllegalArgumentException();
    } else {
      return (int)l;
    }
  }
}
