/*
 * Text field over a block of bytes. Reads take the whole block through readAll and validate or
 * decode it via PatternField. Writes overwrite the block only when it is present and at least as
 * long as the new data.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import app.core.Status;
import java.nio.charset.CharacterCodingException;

final class TextField extends PatternField {
  TextField(BinaryCatalog context, BitRecord scope, ByteReader reader) {
    super(context, scope, reader);
  }

  @Override
  final Status readValue(ByteReader reader, int length) {
    // A -1 offset marks the field disabled; the copy leaves the reader in place for readAll.
    int offset = readOffset(reader.copy());
    return (offset == -1) ? Status.Disabled : validate(readAll(reader));
  }

  @Override
  final Object transform(ByteReader reader, int length, Object as) {
    // Only a zero length argument is accepted.
    if(length != 0) throw new IllegalArgumentException("index: " + length);
    try {
      return read(readAll(reader), as);
    } catch(CharacterCodingException e) {
      throw new ErrorCodeException(13042192, e);
    }
  }

  @Override
  protected final void writeText(ByteReader reader, int length, byte[] arr) {
    if(readOffset(reader.copy()) == -1) throw new ErrorCodeException(13042193);
    // The existing block length is the capacity, so shorter data is written and longer data is
    // rejected.
    int len = BitRecord.countBlockLength(reader.copy(), null);
    if(len < arr.length) {
      throw new IllegalArgumentException(ErrorMessages.invalidDataLength(arr.length));
    }
    if(length != 0) throw new IllegalArgumentException(Messages.valueNotSupported());
    // Writes through a copy, so the caller's reader does not advance.
    writeBlock(reader.copy(), arr);
  }
}
