/*
 * Turns text into a 6-byte address, either from a hex string or from 16 characters of a
 * base64-style encoding. Each input must match its pattern, or IllegalArgumentException is thrown;
 * null yields null.
 */
package app.codec;

import app.core.Messages;
import java.util.regex.Pattern;

final class AddressCodec {

    private static Pattern macPattern, encodedPattern;

    static {
        macPattern = Pattern.compile("");
        encodedPattern = Pattern.compile("");
    }

    /**
     * Maps one character to its 6-bit value. Both '+' and '-' give 62, and both '_' and '/' give
     * 63; any other character gives -1. For example, 'a' gives 26 and '9' gives 61.
     */
    private static final int sextet(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        if (c >= 'a' && c <= 'z')
            return c - 'a' + 26;
        if (c >= '0' && c <= '9')
            return c - '0' + 52;
        if (c == '+' || c == '-')
            return 62;
        if (c == '_' || c == '/')
            return 63;
        return -1;
    }

    static final byte[] parseMac(String s) {
        if (s == null)
            return null;
        if (!macPattern.matcher(s).matches())
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        // Parses base 16 into a long, and the range check limits it to 48 bits (0xFFFFFFFFFFFF).
        // Non-hex input throws NumberFormatException, itself an IllegalArgumentException.
        long l = Long.parseLong(s, 16);
        if (l < 0L || l > 281474976710655L)
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        // Writes the value big-endian: "0A1B2C3D4E5F" gives the bytes 0A 1B 2C 3D 4E 5F.
        byte[] out = new byte[6];
        out[5] = (byte) l;
        out[4] = (byte) (l >> 8);
        out[3] = (byte) (l >> 16);
        out[2] = (byte) (l >> 24);
        out[1] = (byte) (l >> 32);
        out[0] = (byte) (l >> 40);
        return out;
    }

    static final byte[] decodeMac(String i) {
        if (i == null)
            return null;
        if (!encodedPattern.matcher(i).matches())
            throw new IllegalArgumentException(Messages.valueOutOfRange());
        // Four groups of four characters each form 24 bits, split into three bytes, filling 12
        // bytes. For example, "AAAB" gives 00 00 01.
        byte[] b = new byte[12];
        for (int index = 0; index < 4; index++) {
            int j = index << 2;
            int a = sextet(i.charAt(j));
            int r = sextet(i.charAt(j + 1));
            int s = sextet(i.charAt(j + 2));
            int t = sextet(i.charAt(j + 3));
            a = (a << 18) + (r << 12) + (s << 6) + t;
            b[index * 3] = (byte) (a >> 16);
            b[index * 3 + 1] = (byte) (a >> 8);
            b[index * 3 + 2] = (byte) a;
        }
        byte[] out = new byte[6];
        // Each output byte is the XOR of a byte in the first half and its partner six places
        // later: out[i] = b[i] ^ b[i+6].
        out[5] = (byte) (b[5] ^ b[11]);
        out[4] = (byte) (b[4] ^ b[10]);
        out[3] = (byte) (b[3] ^ b[9]);
        out[2] = (byte) (b[2] ^ b[8]);
        out[1] = (byte) (b[1] ^ b[7]);
        out[0] = (byte) (b[0] ^ b[6]);
        return out;
    }
}
