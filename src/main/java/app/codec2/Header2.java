package app.codec2;

final class Header2
{
  final int argumentCount, reserved2, reserved1;

  Header2(ByteReader r)
  {
    this.argumentCount = r.readInt();
    this.reserved2 = r.readInt();
    this.reserved1 = r.readInt();
    // A fourth int is read and discarded so the reader ends past the whole record.
    r.readInt();
  }
}
