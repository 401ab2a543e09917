/*
 * Base for byte-string fields whose content may be constrained by a regular expression from the
 * catalog. read checks the bytes against the pattern and returns them raw or decoded into the
 * requested form. writeObject encodes the object into bytes, checks the pattern and hands the
 * bytes to the subclass's writeText. The coders come from newDecoder and newEncoder, which report
 * malformed or unmappable input as CharacterCodingException instead of replacing it.
 */
package app.codec2;

import app.core.Messages;
import app.core.Status;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class PatternField extends FieldAccessor {
  private final Pattern pattern;

  PatternField(BinaryCatalog context, BitRecord scope, ByteReader reader) {
    super(context, scope);
    int index = reader.readInt();
    // Index 0 means no pattern, so every value matches.
    pattern = (index != 0) ? context.getPattern(index) : null;
  }

  private static final String decode(Charset c, byte[] bytes) throws CharacterCodingException {
    return c.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
  }

  private static final byte[] encode(Charset c, String s) throws CharacterCodingException {
    ByteBuffer buffer = c.newEncoder().encode(CharBuffer.wrap(s));
    byte[] out = new byte[buffer.remaining()];
    buffer.get(out);
    return out;
  }

  private final boolean matches(byte[] arr) {
    if(pattern == null) return true;
    // The pattern sees the raw bytes, one char per byte, not the decoded text. matches() requires
    // the whole string to match.
    char[] carr = new char[arr.length];
    for(int i = 0; i < arr.length; i++) {
      carr[i] = (char)arr[i];
    }
    Matcher match = pattern.matcher(new String(carr));
    return match.matches();
  }

  protected final Status validate(byte[] arr) {
    return matches(arr) ? Status.Ok : Status.Invalid;
  }

  final Object read(byte[] arr, Object as) throws CharacterCodingException {
    if(!matches(arr)) {
      throw new IllegalStateException(ErrorMessages.invalidPropertyValue("data"));
    }
    if(as == byte[].class) {
      return arr;
    } else if((as == null) || (as == String.class)) {
      // Without a requested charset, the factory's charset is used.
      return new String(decode(getFactory().getCharset(), arr));
    } else if(as == char[].class) {
      return decode(getFactory().getCharset(), arr).toCharArray();
    } else if(as instanceof String) {
      return new String(decode(Charset.forName((String)as), arr));
    } else if(as instanceof Charset) {
      return new String(decode((Charset)as, arr));
    }
    throw new IllegalArgumentException(Messages.valueNotSupported());
  }

  @Override
  final void writeObject(ByteReader reader, int length, Object as) {
    try {
      byte[] arr;
      if(as == null) {
        // Null writes an empty array, which must still pass the pattern.
        arr = NumberConverter.EMPTY;
      } else if(as instanceof byte[]) {
        arr = (byte[])as;
      } else if(as instanceof String) {
        arr = encode(getFactory().getCharset(), (String)as);
      } else if(as instanceof char[]) {
        arr = encode(getFactory().getCharset(), new String((char[])as));
      } else {
        throw new IllegalArgumentException(Messages.valueNotSupported());
      }
      if(!matches(arr)) throw new IllegalArgumentException(Messages.valueOutOfRange());
      writeText(reader, length, arr);
    } catch(CharacterCodingException e) {
      // Encoding failures surface as IllegalArgumentException, the same as other rejected values.
      throw new IllegalArgumentException(Messages.valueOutOfRange(), e);
    }
  }

  protected abstract void writeText(ByteReader reader, int length, byte[] arr);
}
