/*
 * A cursor over a shared byte array that reads the catalog's encodings: variable-length signed
 * integers, NUL-terminated strings, length-prefixed byte blocks, and int offsets to other places
 * in the array. Every read except matchString advances the position. Reading past the array end
 * throws ErrorCodeException. A reader at position 0 can never be constructed, which lets an offset
 * of 0 mean "absent".
 */
package app.codec2;

import app.core.ErrorCodeException;

final class ByteReader implements Cloneable {
    public final ByteReader copy() {
        // The copy shares the array but has its own cursor, so reading from it leaves this
        // reader's position unchanged.
        return new ByteReader(this.data, this.position);
    }

    @Override
    public final Object clone() {
        return this.copy();
    }

    final int getPosition() {
        return this.position;
    }

    final String readCString() {
        // Each byte becomes one char in 0..255, with no charset decoding. The cursor ends just
        // past the NUL, and a string with no NUL before the end throws.
        StringBuilder builder = new StringBuilder();
        while (this.position < this.data.length) {
            byte b = this.data[this.position++];
            if (b == 0) {
                return builder.toString();
            }
            builder.append((char)(b & 0xFF));
        }
        throw new ErrorCodeException(9569804);
    }

    // Header byte: bit 7 sign, bits 4-6 count of extra bytes, bits 0-3 high value bits.
    final long readVarLong() {
        // Example: header 0x92 followed by 0x34 means sign set, one extra byte and high bits 2.
        // The value becomes 0x234 = 564, then is negated to -564. At most seven extra bytes give
        // up to 60 magnitude bits.
        if (this.position >= this.data.length) {
            throw new ErrorCodeException(9569800);
        }
        int header = this.data[this.position++] & 0xFF;
        int length = header >> 4 & 0x7;
        long value = header & 0xF;
        for (int i = 1; i <= length; ++i) {
            if (this.position >= this.data.length) {
                throw new ErrorCodeException(9569801);
            }
            value = value << 8 | (long) (this.data[this.position++] & 0xFF);
        }
        if ((header & 0x80) != 0) {
            value = -value;
        }
        return value;
    }

    /**
     * Compares the NUL-terminated string at the cursor with target without moving the cursor. The
     * first differing byte gives stored minus target, a stored string that ends early gives -1,
     * one that continues past target gives 1, and an exact match gives 0.
     */
    final int matchString(String target) {
        int length = target.length();
        for (int i = 0; i < length; ++i) {
            if (this.position + i >= this.data.length) {
                throw new ErrorCodeException(9569802);
            }
            int c = (this.data[this.position + i]) & 0xFF;
            if (c == 0) {
                return -1;
            }
            int n = c - target.codePointAt(i);
            if (n != 0) {
                return n;
            }
        }
        if (this.position + length >= this.data.length) {
            throw new ErrorCodeException(9569803);
        }
        byte b2 = this.data[this.position + length];
        return b2 != 0 ? 1 : 0;
    }

    final int readInt() {
        long l = this.readVarLong();
        // Decodes a varlong and rejects any value outside int range.
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new ErrorCodeException(153116677);
        }
        return (int)l;
    }

    final byte[] readBytes() {
        // The length comes first as a varint. A negative length, or one reaching past the array
        // end, throws before anything is copied.
        int length = this.readInt();
        if (length < 0) {
            throw new ErrorCodeException(9569798);
        }
        if (this.position + length > this.data.length) {
            throw new ErrorCodeException(9569799);
        }
        byte[] result = new byte[length];
        System.arraycopy(this.data, this.position, result, 0, length);
        this.position += length;
        return result;
    }

    final ByteReader readSubReader() {
        // An offset of 0 gives null instead of a reader, and callers test for null as "absent".
        int offset = this.readInt();
        return offset != 0 ? new ByteReader(this.data, offset) : null;
    }

    ByteReader(byte[] data, int position) {
        // A position must satisfy 0 < position < data.length.
        if (position <= 0) throw new ErrorCodeException(9569805);
        if (position >= data.length) throw new ErrorCodeException(9569806);
        this.data = data;
        this.position = position;
    }

    private final byte[] data;
    private int position;
}
