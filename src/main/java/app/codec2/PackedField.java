package app.codec2;

import app.core.ErrorCodeException;

// Packs a 7-bit top part, a 16-bit middle part and an 8-bit low part into one int.
final class PackedField
{
  /**
   * The shifts come from the masks' trailing zeros: 0, 8 and 24.
   */
  private static final int lowShift = Integer.numberOfTrailingZeros(0xFF);
  private static final int midShift = Integer.numberOfTrailingZeros(0xFFFF00);
  private static final int topShift = Integer.numberOfTrailingZeros(0x7F000000);

  private static final int midMask = 0xFFFF00 >> midShift;

  /**
   * Highest bit of the mid mask: 0xFFFF ^ 0x7FFF = 0x8000.
   */
  private static final int midSignBit = midMask ^ (midMask >> 1);
  /**
   * 0x7F000000 >> 24 = 0x7F, the largest top value.
   */
  private static final int topMask = 0x7F000000 >> topShift;

  private final int value;

  PackedField(int value)
  {
    // A packed value of zero is rejected, so every instance carries at least one set bit.
    if (value == 0)
      throw new ErrorCodeException(9570615);
    
    this.value = value;
  }

  static final int midSignExtension()
  {
    // 0xFFFF ^ 0x8000 = 0x7FFF: the mid mask without its sign bit.
    int mask = midMask ^ midSignBit;

    return (midSignBit & mask) != 0 ? mask | ~midMask : mask;
  }

  final boolean isTopNotFull()
  {
    return topValue() != topMask;
  }

  final boolean isTopFull()
  {
    return topValue() == topMask;
  }

  final int topValue()
  {
    // Bit 31 is masked off first, so the shift cannot sign-extend; the result is 0..127.
    return (value & 0x7F000000) >> topShift;
  }

  final int midValue()
  {
    // The top mid bit is a sign: 0xFFFF gives -1, an offset counted back from the end.
    final int mid = (value & 0xFFFF00) >> midShift;
    return (mid & midSignBit) != 0 ? mid | ~midMask : mid;
  } 

  final int lowValue()
  {
    return (value & 0xFF) >> lowShift;
  }

  // The low part must be one contiguous run of set bits.
  final int checkedLowMask()
  {
    int n = lowValue(), x;
    boolean b;

    // Zero is rejected here because the trailing-zero loop below would never end on it.
    if (Integer.bitCount(n) != 0)
    {
      x = n;

      // Strip trailing zeros, e.g. 0b00111000 becomes 0b111.
      for (; (x & 1) == 0; x >>= 1);

      // A run of ones plus one is a power of two: 0b111 & 0b1000 == 0, but 0b101 & 0b110 != 0.
      b = (x & (x + 1)) == 0;
    }
    else
      b = false;

    if (!b)
      throw new ErrorCodeException(9570616);

    return n;
  }

  @Override
  public final int hashCode()
  {
    // The raw packed int serves as the hash.
    return value;
  }
}
