package app.codec2;

/**
 * This class is used to convert binary coded decimal (BCD) values from the form
 * of binary long value to a decimal long value, or vis-a-versa.
 */
public final class Bcd {

	/**
	 * This array stores the powers for 10.
	 */
	private final static long[] POWERS_OF_TEN = { 1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L,
			1000000000L, 10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L,
			1000000000000000L };

	/**
	 * This method converts a binary coded decimal value to its decimal value.
	 * Every nibble must be a digit from 0 to 9.
	 * 
	 * @param binaryCodedDecimal
	 *            This parameter represents the BCD value.
	 * @return The base 10 decimal value.
	 */
	public final static long fromBcd( long binaryCodedDecimal ) {
		// The decimal value.
		long output = 0;

		// For every nibble in the value.
		for( int i = 0; i < 16; i++ ) {
			// Extract the [0,0] to [F,0] value for this nibble.
			int nibble = ( ( int )( binaryCodedDecimal >>> ( i << 2 ) ) & 0xF );

			// The BCD code for this nibble is invalid.
			if( nibble >= 10 ) throw new IllegalArgumentException();

			// Add the value of this next to the current value.
			output += nibble * POWERS_OF_TEN[ i ];
		}

		// Return the base-10 binary value.
		return output;
	}

	/**
	 * This method converts a decimal value to binary coded decimal. This method
	 * will throw an error if the value is outside of the range 0 to
	 * 9999999999999999.
	 * 
	 * @param decimal
	 *            This value represents the decimal value in base 10.
	 * @return The binary coded decimal value.
	 */
	public final static long toBcd( long decimal ) {
		// This check also handles negative values too.
		if( decimal >= 0x2386F26FC10000L || decimal < 0 ) throw new IllegalArgumentException();

		// This is the index of the place value being set.
		int loop = 15;

		// This value store the binary coded decimal value.
		long output = 0;

		// This loop goes through every possible place value.
		do {
			// Get the current power of ten.
			long test = POWERS_OF_TEN[ loop ];

			// Get the number of ones.
			long one = 0;

			// This loop sets the digit value for the current place value.
			while( decimal >= test ) {
				// Remove the value.
				decimal -= test;

				// Count the digit.
				one++;
			}

			// Shift the digit into its nibble.
			output += ( one << ( loop << 2 ) );

			// The last place was just handled if loop = 0.
		} while( --loop >= 0 );

		// Return the BCD value.
		return output;
	}

	/**
	 * This method determines if the specified binary coded decimal value is
	 * valid.
	 * 
	 * @param binaryCodedDecimal
	 *            This parameter represents the BCD value.
	 * @return {@code true} if the value is valid; {@code false} otherwise.
	 */
	public final static boolean isValidBcd( long binaryCodedDecimal ) {
		// For every nibble in the value.
		for( int i = 0; i < 16; i++ ) {
			// Extract the [0,0] to [F,0] value for this nibble.
			int nibble = ( ( int )( binaryCodedDecimal >>> ( i << 2 ) ) & 0xF );

			// This value is not valid.
			if( nibble >= 10 ) return false;
		}

		// The value is valid.
		return true;
	}

}
