/*
 * Converts between raw fields of a given bit width and signed longs under two encodings chosen by
 * code: code 0 is two's complement, code 1 is sign-magnitude with the top bit as the sign. extend
 * decodes a field, mask encodes a value back into the field width, and minValue/maxValue give the
 * representable range. The static helpers reject any width outside 1..64 by throwing.
 */
package app.codec2;

import app.core.ErrorCodeException;

abstract class BitExtender {
    /**
     * Any code other than 0 or 1 throws.
     */
    static final BitExtender fromCode(int code) {
        if (code == BitExtender.ZERO_EXTENDER.width) {
            return BitExtender.ZERO_EXTENDER;
        }
        if (code == BitExtender.ONE_EXTENDER.width) {
            return BitExtender.ONE_EXTENDER;
        }
        throw new ErrorCodeException(9569809);
    }

    abstract long extend(int bits, long value);

    abstract long minValue(int bits);

    abstract long mask(int bits, long value);

    abstract long maxValue(int bits);

    private BitExtender(int width) {
        this.width = width;
    }

    static final class OneBitExtender extends BitExtender {
        @Override
        long extend(int bits, long value) {
            // Sign-magnitude decode: with bits 8, 0x81 has its sign bit set and gives -(0x81 &
            // 0x7F) = -1, while 0x01 stays 1.
            return BitExtender.isBitSet(bits, value) ? -(value & BitExtender.lowMask(bits)) : value;
        }

        @Override
        long minValue(int bits) {
            // The range is symmetric: bits 8 gives -127..127, and the pattern 0x80 decodes to 0.
            return -BitExtender.lowMask(bits);
        }

        @Override
        long mask(int bits, long value) {
            // A negative value stores its magnitude plus the sign bit: with bits 8, -1 becomes
            // 0x01 | 0x80 = 0x81.
            return value >= 0L ? (value & BitExtender.fullMask(bits)) : (-value & BitExtender.lowMask(bits)) | (1L << (bits - 1));
        }

        @Override
        long maxValue(int bits) {
            return BitExtender.lowMask(bits);
        }

        OneBitExtender() {
            super(1);
        }
    }

    static final class ZeroBitExtender extends BitExtender {
        @Override
        long extend(int bits, long value) {
            if (BitExtender.isBitSet(bits, value)) {
                // Two's complement decode: with bits 8, 0x80 ORed with ~0x7F becomes -128.
                return value | ~BitExtender.lowMask(bits);
            }
            return value;
        }

        @Override
        long minValue(int bits) {
            // Bits 8 gives -128, which together with maxValue's 127 is the usual two's complement
            // range.
            return (-BitExtender.lowMask(bits)) - 1L;
        }

        @Override
        long mask(int bits, long value) {
            // Keeps only the low bits, so with bits 8, -1 becomes 0xFF.
            return value & BitExtender.fullMask(bits);
        }

        @Override
        long maxValue(int bits) {
            return BitExtender.lowMask(bits);
        }

        ZeroBitExtender() {
            super(0);
        }
    }

    static boolean isBitSet(int bits, long value) {
        if (bits <= 0 || bits > 64) {
            throw new ErrorCodeException(9569810);
        }
        // Tests the field's top bit, which is the sign bit in both encodings.
        return (value & (1L << (bits - 1))) != 0L;
    }

    static long lowMask(int bits) {
        if (bits <= 0 || bits > 64) {
            throw new ErrorCodeException(9569809);
        }
        // All bits below the top one: bits 8 gives 0x7F, bits 1 gives 0, and bits 64 gives
        // Long.MAX_VALUE.
        return (1L << (bits - 1)) - 1L;
    }

    static long fullMask(int bits) {
        if (bits <= 0 || bits > 64) {
            throw new ErrorCodeException(9569811);
        }
        // With bits 8, this gives 0xFF; with bits 64, all ones.
        return bits == 64 ? -1L : (1L << bits) - 1L;
    }

    /**
     * The code fromCode matches: 0 for two's complement, 1 for sign-magnitude.
     */
    private final int width;

    private static final BitExtender ZERO_EXTENDER;
    private static final BitExtender ONE_EXTENDER;

    static {
        ZERO_EXTENDER = new ZeroBitExtender();
        ONE_EXTENDER = new OneBitExtender();
    }
}
