/*
 * Holds one record of seven ints read in order from a ByteReader, so building an entry moves the
 * reader past exactly that record.
 */
package app.codec2;

final class PropertyEntry
{
  private final int flags;

  final int index;
  final int limit;
  final int step;
  final int base;
  final int extra;
  final int mode;

  PropertyEntry(ByteReader r)
  {
    // Seven ints in fixed order; only bit 0 of flags is used, by isEnabled.
    this.flags = r.readInt();
    this.index = r.readInt();
    this.limit = r.readInt();
    this.step = r.readInt();
    this.base = r.readInt();
    this.extra = r.readInt();
    this.mode = r.readInt();
  }

  final boolean isEnabled()
  {
    return (flags & 1) != 0;
  }
}
