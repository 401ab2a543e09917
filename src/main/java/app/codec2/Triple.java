package app.codec2;

final class Triple
{
  final int first, second, third;

  Triple(ByteReader r)
  {
    // Read order fixes the stream layout: first, second, third.
    this.first = r.readInt();
    this.second = r.readInt();
    this.third = r.readInt();
  }
}
