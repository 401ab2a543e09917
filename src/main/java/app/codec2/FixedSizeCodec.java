package app.codec2;

import app.core.ErrorCodeException;
import app.core.Status;
import java.nio.charset.CharacterCodingException;

/**
 * Field whose data always fills the whole field length, with no padding or trimming.
 */
final class FixedSizeCodec extends PatternField {

	FixedSizeCodec( BinaryCatalog catalog, BitRecord definition, ByteReader reader ) {
		super( catalog, definition, reader );
	}

	/**
	 * The length probe works on a copy of the reader, and the reader passed in is left for
	 * readBytes. A length of -1 marks the field as disabled.
	 */
	@Override
	final Status readValue( ByteReader reader, int dynamicSize ) {
		// The field is disabled.
		if( readCount( reader.copy() ) == -1 ) return Status.Disabled;

		// Read the data and validate it.
		return validate( readBytes( reader, dynamicSize ) );
	}

	@Override
	final Object transform( ByteReader reader, int dynamicSize, Object attachment ) {
		// Read the data.
		final byte[] data = readBytes( reader, dynamicSize );

		// Convert the data to a value.
		try {
			return read( data, attachment );
		}
		catch( final CharacterCodingException e ) {
			throw new ErrorCodeException( 13042209, e );
		}
	}

	/**
	 * Only data of exactly the field length is written, so 3 bytes for a 4-byte field are
	 * rejected.
	 */
	@Override
	protected final void writeText( ByteReader reader, int dynamicSize, byte[] data ) {
		// The field is disabled.
		int length = readCount( reader.copy() );
		if( length == -1 ) throw new ErrorCodeException( 13042210 );

		// Check the data is the same length as the field.
		if( length != data.length ) throw new IllegalArgumentException( ErrorMessages.invalidDataLength( data.length ) );

		// Write the data.
		writeBytes( reader, dynamicSize, data );
	}

}
