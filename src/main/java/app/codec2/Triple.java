package app.codec2;

final class Triple
{
  final int value1, value2, value3;

  Triple(ByteReader r)
  {
    // Read order fixes the stream layout: value1, value2, value3.
    this.value1 = r.readInt();
    this.value2 = r.readInt();
    this.value3 = r.readInt();
  }
}
