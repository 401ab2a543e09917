/*
 * Base for accessors that read and write one field of a ByteReader through a BinaryCatalog and a
 * BitRecord layout, both fixed at construction. Subclasses supply readValue, transform and
 * writeObject. The protected helpers only forward to the layout's own methods or to BitRecord's
 * static counting methods with this layout, so subclasses never reach the layout directly.
 */
package app.codec2;

import app.core.Status;

abstract class FieldAccessor {

    private final BitRecord layout;
    /**
     * Package-visible, unlike the layout, so subclasses read it directly.
     */
    final BinaryCatalog context;

    protected FieldAccessor(BinaryCatalog context, BitRecord layout) {
        this.context = context;
        this.layout = layout;
    }

    abstract Status readValue(ByteReader rdr, int offset);

    abstract Object  transform(ByteReader rdr, int offset, Object value);

    /**
     * Passes no offset; the static count works from the layout alone.
     */
    protected final int readInt(ByteReader rdr) {
        return BitRecord.countBits(rdr, layout);
    }

    protected final void writeBytes(ByteReader rdr, int offset, byte[] value) {
        layout.writeBlock(rdr, offset, value);
    }

    protected final void writeLong(ByteReader rdr, int offset, long value) {
        layout.writeValue(rdr, offset, value);
    }

    abstract void writeObject(ByteReader rdr, int offset, Object value);

    /**
     * The factory comes from the layout, so accessors sharing a layout share a factory.
     */
    protected final MessageFactory getFactory() {
        return layout.source;
    }

    protected final int readCount(ByteReader rdr) {
        return BitRecord.countLength(rdr, layout);
    }

    protected final long readLong(ByteReader rdr, int offset) {
        return layout.readValue(rdr, offset);
    }

    protected final byte[] readAll(ByteReader rdr) {
        return layout.getBytes(rdr);
    }

    protected final int readOffset(ByteReader rdr) {
        return BitRecord.countBlockLength(rdr, layout);
    }

    protected final void writeBlock(ByteReader rdr, byte[] value) {
        layout.setBytes(rdr, value);
    }

    protected final byte[] readBytes(ByteReader rdr, int offset) {
        return layout.readBlock(rdr, offset);
    }
}
