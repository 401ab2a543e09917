package app.codec2;

import java.math.BigInteger;

/**
 * <p>A codec between a fixed-size byte array and a numeric value.
 * The implementations are stateless.
 */
interface ValueCodec {

    public int bitLength(byte[] bits);

    public void setByteValue(byte[] bits, int value, BitRecord layout);

    public void setValue(byte[] bits, BigInteger value);

    /**
     * Turns an external byte form into the fixed-size array; the result may be the argument
     * itself.
     */
    public byte[] normalize(byte[] bits, BitRecord layout);

    public BigInteger getValue(byte[] bits);

    public byte[] compact(byte[] bits);

}
