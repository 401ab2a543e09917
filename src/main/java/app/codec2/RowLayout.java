/*
 * Holds the header, row and trailer lengths taken from a four-int record of a ByteReader.
 */
package app.codec2;

final class RowLayout
{
  final int headerLength, rowLength, trailerLength;

  RowLayout(ByteReader r)
  {
    this.headerLength = r.readInt();
    this.rowLength = r.readInt();
    this.trailerLength = r.readInt();
    // A fourth int is read and discarded so the reader ends past the whole record.
    r.readInt();
  }
}
