/*
 * Converts numbers of up to 104 bits to and from a 15-byte form: byte 0 is a type, byte 1 a size,
 * and the value runs little-endian from byte 2. Type 5 instead keeps a fixed 40-bit value in bytes
 * 1 to 5. compact shrinks this form to an empty array, a 7-byte size-first big-endian form or a
 * longer one, and normalize rebuilds the 15-byte form from those.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import java.math.BigInteger;

final class ValueCodec15 implements ValueCodec {

    private static final BigInteger MIN_VALUE = BigInteger.valueOf(0x0L);

    private static final BigInteger MAX_VALUE;

    /**
     * Builds 2^max - 1 from a zero sign byte, a partial top byte and max / 8 bytes of 0xFF; for
     * max 12 that is {0x00, 0x0F, 0xFF}, or 4095.
     */
    private static final BigInteger bitMask(int max) {
        int bytes = max / 8, bits = max % 8;
        byte[] mag = new byte[bytes + 2];
        mag[1] = (byte)((1 << bits) - 1);
        for (int i = 2; i < mag.length; i++)
            mag[i] = (byte)0xFF;
        return new BigInteger(mag);
    }

    /**
     * Writes the value's bytes from index 2, least significant first, while bitCount lasts, then
     * clears the rest through index 14; 0x1234 at 16 bits gives bits[2]=0x34 and bits[3]=0x12.
     */
    private static final void encodeBits(byte[] bits, int bitCount, BigInteger value) {
        byte[] mag = value.toByteArray();
        int i = 0;
        while (bitCount > 0 && i < mag.length) {
            bits[i + 2] = mag[mag.length - i - 1];
            i++;
            bitCount -= 8;
        }
        while (i < 13) {
            bits[++i + 1] = (byte)0x00;
        }
    }

    /**
     * Long compact form for sizes over 48 bits: the size, bytes 7 down to 2, then bytes from 8
     * onward in order, (mps + 7) / 8 + 1 bytes in all.
     */
    private static final byte[] expand(byte mps, byte[] bits) {
        byte[] copy = new byte[((int)mps + 7) / 8 + 1];
        copy[0] = mps;
        copy[1] = bits[7];
        copy[2] = bits[6];
        copy[3] = bits[5];
        copy[4] = bits[4];
        copy[5] = bits[3];
        copy[6] = bits[2];
        for (int i = 0; i < copy.length - 7; i++)
            copy[i + 7] = bits[i + 8];
        return copy;
    }

    /**
     * When the layout flag is true and type 0 has a nonzero size, retypes it and keeps the bit
     * length. Size 0x30 becomes type 2 with size 12 (12 × 4 = 48), and any other size becomes type
     * 1. Sizes above 104 are rejected. Any failure reading the flag leaves the array unchanged.
     */
    private static final void normalizeType(byte[] bits, BitRecord layout) {
        boolean genericCardType;
        try {
            genericCardType = (boolean)layout.getObject("unknown-generic-card-type", 0, Boolean.class);
        } catch (Throwable ignore) {
            return;
        }
        if (genericCardType && bits[0] == 0x0) {
            int v = bits[1] & 0xFF;
            if (v != 0) {
                int t = 1;
                switch (v) {
                case 0x30: t = 2; break;
                }
                switch (t) {
                case 2:
                    v = (v % 0x4 == 0)? v / 0x4 : -1;
                    break;
                }
                if (v <= 0 || v > 104)
                    throw new ErrorCodeException(271360);
                bits[0] = (byte)t;
                bits[1] = (byte)v;
            }
        }
    }

    private static final void checkLength(byte[] bits) {
        if (bits == null)
            throw new ErrorCodeException(211202);
        else if (bits.length != 15)
            throw new ErrorCodeException(211203);
    }

    /**
     * Types 0, 1 and 4 read the size byte unsigned. Type 2 counts it in 4-bit units, and type 3 in
     * 255-byte units read signed. Type 5 is fixed at 40 bits; unknown types give -1.
     */
    private static final int bitLengthOf(byte[] bits) {
        switch ((int)bits[0]) {
        case 0x0:
        case 0x1:
        case 0x4: return bits[1] & 0xFF;
        case 0x2: return (bits[1] & 0xFF) * 4;
        case 0x3: return bits[1] * 255 * 8;
        case 0x5: return 40;
        default: return -1;
        }
    }

    @Override
    public final int bitLength(byte[] bits) {
        checkLength(bits);
        return bitLengthOf(bits);
    }

    @Override
    public final void setByteValue(byte[] bits, int value, BitRecord layout) {
        if (value < 0 || value > 255)
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        checkLength(bits);
        bits[0] = (byte)0x0;
        bits[1] = (byte)value;
        normalizeType(bits, layout);
    }

    @Override
    public final void setValue(byte[] bits, BigInteger value) {
        // The value is checked twice: first against 0 to 2^104 - 1, then against the array's own
        // bit length, so a 12-bit field rejects 4096.
        if (MIN_VALUE.compareTo(value) > 0
                || MAX_VALUE.compareTo(value) < 0)
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        checkLength(bits);
        int type = bitLengthOf(bits);
        if (bitMask(type).compareTo(value) < 0)
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        else if (bits[0] == 0x05) {
            // Cannot fail, because the 40-bit check came first. The size byte is overwritten,
            // since type 5 has a fixed length.
            long vlong = value.longValueExact();
            bits[1] = (byte)(vlong       & 0xFF);
            bits[2] = (byte)(vlong >> 8  & 0xFF);
            bits[3] = (byte)(vlong >> 16 & 0xFF);
            bits[4] = (byte)(vlong >> 24 & 0xFF);
            bits[5] = (byte)(vlong >> 32 & 0xFF);
        } else {
            encodeBits(bits, type, value);
        }
    }

    @Override
    public final byte[] normalize(byte[] bits, BitRecord layout) {
        // Empty input, as compact gives for a zero value, is all zeros.
        if (bits.length == 0)
            return new byte[15];
        // Lengths 7 to 14 are compact forms. A 15-byte input comes back as the same array.
        if (bits.length > 15
                || (bits.length > 0 && bits.length < 7))
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        else if (bits.length != 15) {
            // Sets type 0 with the size from byte 0, reverses the next six bytes into indices 7
            // down to 2 and copies the rest from index 8, undoing compact and expand.
            byte[] copy = new byte[15];
            copy[1] = bits[0];
            for (int i = 1; i < bits.length && i <= 6; i++)
                copy[8 - i] = bits[i];
            for (int i = 7; i < bits.length && i < 15; i++)
                copy[i + 1] = bits[i];
            normalizeType(copy, layout);
            bits = copy;
        }
        return bits;
    }

    @Override
    public final BigInteger getValue(byte[] bits) {
        checkLength(bits);
        if (bits[0] == 0x05)
            return BigInteger.valueOf(
                    ((long)bits[1] & 0xFF) +
                    (((long)bits[2] & 0xFF) << 8) +
                    (((long)bits[3] & 0xFF) << 16) +
                    (((long)bits[4] & 0xFF) << 24) +
                    (((long)bits[5] & 0xFF) << 32));
        else {
            // Copies mps / 8 whole bytes big-endian to the end of copy and masks the partial top
            // byte; for mps 12, copy[15]=bits[2] and copy[14]=bits[3] & 0x0F.
            int mps = bitLengthOf(bits);
            // one spare leading byte keeps the magnitude positive
            byte[] copy = new byte[16];
            int withheld = mps / 8;
            for (int i = 0; i < withheld; i++)
                copy[15 - i] = bits[i + 2];
            int partial = mps % 8;
            if (partial > 0)
                copy[15 - withheld] = (byte)((1 << partial) - 1 & bits[withheld + 2]);
            return new BigInteger(copy);
        }
    }

    @Override
    public final byte[] compact(byte[] bits) {
        if (bits.length != 15)
            throw new ErrorCodeException(210690);
        else if (bits[0] == 0x0 && bits[1] == 0x0)
            return NumberConverter.EMPTY;
        else if (bits[0] == 0x5)
            return new byte[] {
                    (byte)0x28,
                    (byte)0x00,
                    bits[5], bits[4], bits[3],
                    bits[2], bits[1] };
        int mps = bitLengthOf(bits);
        if (mps <= 0 || mps > 104)
            return bits;
        else {
            // Any nonzero byte past the value, from index 2 + ceil(mps / 8) to 14, blocks
            // compaction and returns the array as is; for mps 12 that checks indices 4 to 14.
            int i = 2 + (mps + 7) / 8;
            while (i < 15) {
                if (bits[i++] != 0)
                    return bits;
            }
            // Up to 48 bits fit six value bytes, giving the size followed by bytes 7 down to 2.
            if (mps <= 48) {
                byte[] copy = { (byte)mps,
                        bits[7], bits[6], bits[5], bits[4],
                        bits[3], bits[2] };
                return copy;
            } else {
                return expand((byte)mps, bits);
            }
        }
    }

    static {
        MAX_VALUE = bitMask(104);
    }

}
