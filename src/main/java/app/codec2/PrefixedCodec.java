package app.codec2;

import app.core.ErrorCodeException;
import app.core.Status;
import java.nio.charset.CharacterCodingException;

/**
 * Field whose first byte holds the content length (0 to 255), followed by the content, with any
 * remaining bytes used as padding.
 */
final class PrefixedCodec extends PatternField {

	PrefixedCodec( BinaryCatalog catalog, BitRecord definition, ByteReader reader ) {
		super( catalog, definition, reader );
	}

	@Override
	final Status readValue( ByteReader reader, int dynamicSize ) {
		// The field is disabled.
		if( readCount( reader.copy() ) == -1 ) return Status.Disabled;

		// Read the data;
		final byte[] data = readBytes( reader, dynamicSize );

		// Check the data is long enough to be valid.
		if( data.length <= 0 ) throw new ErrorCodeException( 9571075 );

		// Check the length.
		final int length = data[ 0 ] & 0xFF;
		// One byte is taken by the prefix, so a 4-byte field can hold at most 3 content bytes.
		if( length >= data.length ) return Status.Invalid;

		// Return the trimmed data.
		final byte[] trimmed = new byte[ length ];
		if( length > 0 ) System.arraycopy( data, 1, trimmed, 0, length );

		// Validate the data.
		return validate( trimmed );
	}

	@Override
	final Object transform( ByteReader reader, int dynamicSize, Object attachment ) {
		// Read the data.
		final byte[] data = readBytes( reader, dynamicSize );

		// Check the data is long enough to be valid.
		if( data.length <= 0 ) throw new ErrorCodeException( 9571076 );

		// Check the length.
		final int length = data[ 0 ] & 0xFF;
		// Unlike readValue, a bad length here throws instead of giving Status.Invalid.
		if( length >= data.length ) throw new IllegalStateException( ErrorMessages.invalidPropertyValue( Integer.toString( length ) ) );

		// Trim the data before converting it to a value.
		final byte[] trimmed = new byte[ length ];
		if( length > 0 ) System.arraycopy( data, 1, trimmed, 0, length );

		// Convert the data to a value.
		try {
			return read( trimmed, attachment );
		}
		catch( final CharacterCodingException e ) {
			throw new ErrorCodeException( 13042241 );
		}
	}

	/**
	 * Field length must be 2 to 256. One byte holds the prefix, and the prefix can record at most
	 * 255 content bytes. Data must be shorter than the field, so 3 bytes in a 5-byte field are
	 * written as 03, the 3 bytes, then one zero.
	 */
	@Override
	protected final void writeText( ByteReader reader, int dynamicSize, byte[] data ) {
		// The field is disabled.
		int length = readCount( reader.copy() );
		if( length == -1 ) throw new ErrorCodeException( 13042242 );

		// Check the state of the field.
		if( length < 2 || length > 256 ) throw new ErrorCodeException( 9571077 );

		// Check the size.
		if( length <= data.length ) throw new IllegalArgumentException( ErrorMessages.inputTooLong() );

		// Add the data.
		byte[] padded = new byte[ length ];

		// Store the length of data before padding.
		padded[ 0 ] = ( byte )data.length;

		// Add the data.
		System.arraycopy( data, 0, padded, 1, data.length );

		// Set the data.
		data = padded;

		// Write the data.
		writeBytes( reader, dynamicSize, data );
	}

}
