/*
 * Read-only field that turns its bytes into a nested message. transform wraps the field's data in
 * a fixed prefix and suffix taken from the catalog. It locates the message index through
 * TreeLookup and returns a new BitRecord over the packet. Every write throws.
 */
package app.codec2;

import app.core.Device;
import app.core.Messages;
import app.core.Status;

final class WrappedField extends FieldAccessor {
  private final byte[] prefix;
  private final byte[] suffix;

  WrappedField(BinaryCatalog context, BitRecord scope, ByteReader reader) {
    super(context, scope);
    this.prefix = reader.readSubReader().readBytes();
    this.suffix = reader.readSubReader().readBytes();
  }

  @Override
  final Status readValue(ByteReader reader, int length) {
    // Reports Disabled for a -1 count and Ok otherwise, without inspecting the data.
    return readCount(reader) == -1 ? Status.Disabled : Status.Ok;
  }

  @Override
  final Object transform(ByteReader reader, int length, Object as) {
    if((as != null) && (as != Device.class)) {
      throw new IllegalArgumentException(Messages.valueNotSupported());
    }
    byte[] data = readBytes(reader, length);
    // Example: a 2-byte prefix, 5 data bytes and a 1-byte suffix make an 8-byte packet, with the
    // data starting at offset 2.
    byte[] packet = new byte[prefix.length + data.length + suffix.length];
    System.arraycopy(prefix, 0, packet, 0, prefix.length);
    System.arraycopy(data, 0, packet, prefix.length, data.length);
    System.arraycopy(suffix, 0, packet, prefix.length + data.length, suffix.length);
    MessageFactory factory = getFactory();
    // The lookup uses the factory's catalog, which shadows the context field within this method.
    BinaryCatalog context = factory.getCatalogImpl();
    int index = TreeLookup.findMessageIndex(context, packet);
    return new BitRecord(factory, index, packet);
  }

  @Override
  final void writeObject(ByteReader reader, int length, Object as) {
    throw new IllegalArgumentException(ErrorMessages.propertyReadOnly());
  }
}
