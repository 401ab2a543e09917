package app.codec2;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class is used to compute a 32-bit CRC value for a buffer of bytes.
 */
public final class Crc32 {

	/**
	 * This reference stores the CRC table map.
	 */
	private final static AtomicReference< Map< Integer, SoftReference< int[] > > > tableCache = new AtomicReference< Map< Integer, SoftReference< int[] > > >(
			new HashMap< Integer, SoftReference< int[] > >( 0 ) );

	/**
	 * This method creates and returns a new CRC table. The table is added to
	 * the {@link #tableCache} map. The table also stores a bit mask derived
	 * from the polynomial, followed by the polynomial itself.
	 * 
	 * @param memoryPolynomial
	 *            The polynomial to create the CRC table with.
	 * @return The new CRC table.
	 */
	private final static int[] buildTable( final Integer memoryPolynomial ) {
		// Extract the raw value.
		final int polynomial = memoryPolynomial.intValue();

		// Create the new table.
		final int[] newTable = new int[ 0x100 + 2 ];

		// This is the bit value being shifted right by one.
		int bits;

		// Compute every possible value for a single byte using the polynomial.
		for( int i = 0; i <= 0xFF; i++ ) {
			// Compute the main bits, first.
			bits = ( i & 0xFF );

			// For every bit in the byte, shift and apply the polynomial.
			for( int j = 0; j < 8; j++ ) {
				// Shift right a single bit.
				int next = bits >>> 1;

				// If the lowest bit is set XOR the entry.
				if( ( bits & 0x1 ) != 0 ) next ^= polynomial;

				// Set the next bit value.
				bits = next;
			}

			// Set the bit value.
			newTable[ i ] = bits;
		}

		// Add the polynomial for reference.
		newTable[ 0x100 + 1 ] = polynomial;

		// Create a mask for 1111...1xxx.
		int mask = polynomial;
		// These shifts copy the highest set bit into every lower bit. For 0x1021 the mask becomes
		// 0x1FFF.
		mask |= mask >> 1;
		mask |= mask >> 2;
		mask |= mask >> 4;
		mask |= mask >> 8;
		// The shifts add up to 31 places, which covers a 32-bit int. Because >> keeps the sign, a
		// polynomial with bit 31 set, such as 0xEDB88320, gives a mask of all ones.
		mask |= mask >> 16;

		// Add the mask to the table.
		newTable[ 0x100 + 0 ] = mask;

		// Create a new soft reference for this table.
		final SoftReference< int[] > newReference = new SoftReference< int[] >( newTable );

		// This is the current map of CRC and tables.
		Map< Integer, SoftReference< int[] > > currentMap;

		// Create a copy of the original map and add the new table.
		while( true ) {
			// Get the current map.
			currentMap = tableCache.get();

			// Get the soft reference of the original table.
			SoftReference< int[] > currentTable = currentMap.get( memoryPolynomial );

			// The original table exists.
			if( currentTable != null ) {
				// Get the current table.
				int[] innerTable = currentTable.get();

				// This CRC value has been computed by another thread.
				if( innerTable != null ) return innerTable;
			}

			// Create a new map to replace the old.
			Map< Integer, SoftReference< int[] > > newMap = new HashMap< Integer, SoftReference< int[] > >();

			// Add the current soft reference to the new map.
			newMap.put( memoryPolynomial, newReference );

			// Continue to add the old values to the new map.
			for( final Map.Entry< Integer, SoftReference< int[] > > entry : currentMap.entrySet() ) {
				// Check the soft reference's value.
				if( entry.getValue().get() != null ) {
					// Put the entry in the new map.
					newMap.put( entry.getKey(), entry.getValue() );
				}
			}

			// If the values do not conflict, store the new map.
			if( tableCache.compareAndSet( currentMap, newMap ) ) {
				// Normal exit; the map was updated.
				return newTable;
			}
		}
	}

	/**
	 * This member stores the local copy of the CRC table instance.
	 */
	private final int[] table;

	/**
	 * This constructor creates a CRC calculator using the default 32-bit CRC
	 * polynomial.
	 */
	public Crc32() {
		// This is the polynomial's value.
		final Integer polynomial = Integer.valueOf( 0xEDB88320 );

		// Get the current map.
		final SoftReference< int[] > currentTable = Crc32.tableCache.get().get( polynomial );

		// Create a local member variable.
		int[] newTable;

		// If the table does not exist, create it.
		if( currentTable == null || ( newTable = currentTable.get() ) == null ) {
			// Build a new table.
			newTable = Crc32.buildTable( polynomial );
		}

		// Assign the new table.
		table = newTable;
	}

	/**
	 * This method returns the mask stored in the CRC table.
	 * 
	 * @return The mask derived from the polynomial.
	 */
	public final int getMask() {
		// Get the mask from the table.
		return table[ 0x100 ];
	}

	/**
	 * This method advances the CRC by one byte step.
	 * 
	 * @param crc
	 *            The current CRC.
	 * @return The updated CRC value.
	 */
	public final int updateByte( final int crc ) {
		// This is the same step as updateBytes with one zero byte, since (0 ^ crc) & 0xFF equals
		// crc & 0xFF.
		return table[ crc & 0xFF ] ^ ( crc >>> 8 );
	}

	/**
	 * This method updates the CRC for multiple bytes.
	 * 
	 * @param crc
	 *            The current CRC.
	 * @param data
	 *            The buffer of bytes to use to update the CRC.
	 * @param index
	 *            The index of the first byte to use.
	 * @param length
	 *            The number of bytes to use.
	 * @return The updated CRC value.
	 */
	public final int updateBytes( int crc, final byte[] data, int index, int length ) {
		// Extract the table.
		final int[] localTable = table;

		// Update the CRC for every byte in the array.
		while( --length >= 0 ) {
			// Update the CRC value, and move to the next byte.
			crc = localTable[ ( data[ index++ ] ^ crc ) & 0xFF ] ^ ( crc >>> 8 );
		}

		// Return the updated CRC.
		return crc;
	}

}
