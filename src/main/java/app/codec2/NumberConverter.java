package app.codec2;

final class NumberConverter {

	final static byte[] EMPTY = new byte[ 0 ];

	/**
	 * Only Long, Integer, Short and Byte are accepted. Null, any other type or a negative value
	 * gives -1, which is the single failure marker.
	 */
	static final long toNonNegativeLong( Object input ) {
		// Assume the input is invalid.
		long output = -1;

		// Check the type.
		if( input instanceof Long ) {
			// Get the value.
			output = ( ( Long )input ).longValue();

			// Check the value is non-negative.
			if( output < 0 ) output = -1;
		}
		else if( input instanceof Integer ) {
			// Get the value.
			long temp = ( ( Integer )input ).intValue();

			// Check the value is non-negative.
			if( temp >= 0 ) output = temp;
		}
		else if( input instanceof Short ) {
			// Get the value.
			long temp = ( ( Short )input ).intValue();

			// Check the value is non-negative.
			if( temp >= 0 ) output = temp;
		}
		else if( input instanceof Byte ) {
			// Get the value.
			long temp = ( ( Byte )input ).intValue();

			// Check the value is non-negative.
			if( temp >= 0 ) output = temp;
		}

		// Return the non-negative value, or -1.
		return output;
	}

	/**
	 * Gives null when the value does not fit the requested type or the type is not one of the
	 * four. For example, 40000 as Short gives null. A null type means Long.
	 */
	static final Object convertTo( long input, Object type ) {
		Object output = null;

		// Fast path.
		if( type == null || type == Long.class ) {
			output = Long.valueOf( input );
		}
		else if( type == Integer.class ) {
			// Check the value is within range.
			if( input >= Integer.MIN_VALUE && input <= Integer.MAX_VALUE ) {
				// Return an Integer.
				output = Integer.valueOf( ( int )input );
			}
		}
		else if( type == Short.class ) {
			// Check the value is within range.
			if( input >= Short.MIN_VALUE && input <= Short.MAX_VALUE ) {
				// Return a short.
				output = Short.valueOf( ( short )( int )input );
			}
		}
		else if( type == Byte.class ) {
			// Check the value is within range.
			if( input >= Byte.MIN_VALUE && input <= Byte.MAX_VALUE ) {
				// Return a byte.
				output = Byte.valueOf( ( byte )( int )input );
			}
		}

		// Return the converted value.
		return output;
	}
}
