package app.codec2;

final class LongTriple
{
  final long value1, value2, value3;

  LongTriple(ByteReader r)
  {
    // Three variable-length longs, read in field order.
    this.value1 = r.readVarLong();
    this.value2 = r.readVarLong();
    this.value3 = r.readVarLong();
  }
}
