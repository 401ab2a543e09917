/*
 * Holds a number of up to 48 bits in a 7-byte array, with bytes 0 to 5 little-endian and byte 6 a
 * size byte. compact and normalize both reverse the whole array, which gives a size-first
 * big-endian form. A zero size compacts to the empty array, and normalize turns an empty array
 * into seven zeros.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.Messages;
import java.math.BigInteger;

final class ValueCodec7 implements ValueCodec {

    private static final void checkLength(byte[] bits) {
        if (bits == null)
            throw new ErrorCodeException(211200);
        else if (bits.length != 7)
            throw new ErrorCodeException(211201);
    }

    private static byte[] reverse(byte[] bits) {
        int n = bits.length;
        byte[] copy = new byte[n];
        for (int i = 0; i < n; i++)
            copy[i] = bits[n - i - 1];
        return copy;
    }

    @Override
    public final int bitLength(byte[] bits) {
        checkLength(bits);
        return bits[6] & 0xFF;
    }

    @Override
    public final void setByteValue(byte[] bits, int value, BitRecord layout) {
        checkLength(bits);
        // Only the low eight bits are stored, so 300 becomes 44.
        bits[6] = (byte)value;
    }

    @Override
    public final void setValue(byte[] bits, BigInteger value) {
        long vlong;
        try {
            // A value too big for a long and one outside 0 to 2^48 - 1 both end as
            // IllegalArgumentException.
            vlong = value.longValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        }
        if (vlong < 0x0L || vlong > 0xFFFFFFFFFFFFL)
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        checkLength(bits);
        // Byte 6, the size, is left as it was.
        bits[0] = (byte)(vlong       & 0xFF);
        bits[1] = (byte)(vlong >> 8  & 0xFF);
        bits[2] = (byte)(vlong >> 16 & 0xFF);
        bits[3] = (byte)(vlong >> 24 & 0xFF);
        bits[4] = (byte)(vlong >> 32 & 0xFF);
        bits[5] = (byte)(vlong >> 40 & 0xFF);
    }

    @Override
    public final byte[] normalize(byte[] bits, BitRecord layout) {
        if (bits.length == 0)
            return new byte[7];
        else if (bits.length != 7)
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        // Undoes compact: {24, 0, 0, 0, 1, 2, 3} gives size bits[6]=24 and value 0x010203.
        return reverse(bits);
    }

    @Override
    public final BigInteger getValue(byte[] bits) {
        checkLength(bits);
        return BigInteger.valueOf(
                (((long)bits[5] & 0xFF) << 40)
                + (((long)bits[4] & 0xFF) << 32)
                + (((long)bits[3] & 0xFF) << 24)
                + (((long)bits[2] & 0xFF) << 16)
                + (((long)bits[1] & 0xFF) << 8)
                + ((long)bits[0] & 0xFF));
    }

    @Override
    public final byte[] compact(byte[] bits) {
        checkLength(bits);
        // Only the size byte decides emptiness, so nonzero value bytes with size 0 still compact
        // to empty.
        if (bits[6] == 0)
            return NumberConverter.EMPTY;
        else
            return reverse(bits);
    }

}
