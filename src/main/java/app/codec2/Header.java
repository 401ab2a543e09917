/*
 * Reads a catalog header record in fixed order: a varlong stamp, then two offsets, each to a
 * Version record. createMetadata() reports these two as the driver and protocol versions.
 */
package app.codec2;

final class Header {
    Header(ByteReader reader) {
        this.stamp = reader.readVarLong();
        ByteReader driverReader = reader.readSubReader();
        this.first = new Version(driverReader);
        ByteReader protocolReader = reader.readSubReader();
        this.second = new Version(protocolReader);
    }

    final long stamp;
    final Version first;
    final Version second;
}
