package app.codec2;

final class LongTriple
{
  final long low, mid, high;

  LongTriple(ByteReader r)
  {
    // Three variable-length longs, read in field order: low, mid, high.
    this.low = r.readVarLong();
    this.mid = r.readVarLong();
    this.high = r.readVarLong();
  }
}
