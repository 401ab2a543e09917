package app.codec2;

final class Header2
{
  final int primary, secondary, tertiary;

  Header2(ByteReader r)
  {
    this.primary = r.readInt();
    this.secondary = r.readInt();
    this.tertiary = r.readInt();
    // A fourth int is read and discarded so the reader ends past the whole record.
    r.readInt();
  }
}
