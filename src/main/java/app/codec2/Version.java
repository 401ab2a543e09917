/*
 * Holds three variable-length longs read in order and prints them as value1.value2.value3, for
 * example "1.4.0".
 */
package app.codec2;

final class Version
{
  private long value3;
  private long value1;
  private long value2;

  Version(ByteReader r)
  {
    this.value1 = r.readVarLong();
    this.value2 = r.readVarLong();
    this.value3 = r.readVarLong();
  }

  @Override
  public final String toString()
  {
    return value1 + "." + value2 + "." + value3;
  }
}
