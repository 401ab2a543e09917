/*
 * Holds seven ints read from a ByteReader in a fixed order, with the third one turned into a
 * Direction; getTag returns the first one, id.
 */
package app.codec2;

final class Descriptor
{
  final int id, offset, minimum, maxId, length;

  final Direction direction;

  private final int flags;

  Descriptor(ByteReader r)
  {
    this.id = r.readInt();
    this.flags = r.readInt();
    this.direction = Direction.fromCode(r.readInt());
    this.offset = r.readInt();
    this.minimum = r.readInt();
    this.maxId = r.readInt();
    this.length = r.readInt();
  }

  final int getOffset() { return offset; }

  final int getTag() { return id; }
}
