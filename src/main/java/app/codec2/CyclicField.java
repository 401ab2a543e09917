/*
 * A numeric field whose raw value is the stored long divided by divisor, then taken modulo
 * modulus: 3725 with divisor 60 and modulus 60 reads as 2.
 */
package app.codec2;

final class CyclicField extends NumericField {
  private final long divisor;
  private final long modulus;

  CyclicField(BinaryCatalog context, BitRecord scope, ByteReader reader) {
    super(context, scope, reader);
    divisor = reader.readVarLong();
    modulus = reader.readVarLong();
  }

  @Override
  protected final long readRaw(ByteReader reader, int length) {
    return (readLong(reader, length) / divisor) % modulus;
  }
}
