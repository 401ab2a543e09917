package app.codec2;

import app.core.ErrorCodeException;
import app.core.Status;
import java.nio.charset.CharacterCodingException;

final class NullTerminatedCodec extends PatternField {

    NullTerminatedCodec( BinaryCatalog catalog, BitRecord definition, ByteReader reader ) {
        super( catalog, definition, reader );
    }

    /**
     * Returns the bytes before the first zero byte. A zero at index 0 gives an empty array, and
     * with no zero byte the whole field is returned.
     */
    private final byte[] readTrimmedBytes( ByteReader reader, int dynamicSize ) {
        // Read the data until the first NULL byte.
        byte[] data = readBytes( reader, dynamicSize );
        for( int i = 0; i < data.length; i++ ) {
            if( data[ i ] == 0 ) {
                // Trim the data if needed.
                byte[] trimmed = new byte[ i ];
                // The copy is skipped when i is 0, since the empty array needs nothing.
                if( i > 0 ) System.arraycopy( data, 0, trimmed, 0, i );
                return trimmed;
            }
        }

        // All the data is being used.
        return data;
    }

    @Override
    final Status readValue( ByteReader reader, int dynamicSize ) {

        // The field is disabled.
        if( readCount( reader.copy() ) == -1 ) return Status.Disabled;

        // Read and trim the data.
        byte[] data = readTrimmedBytes( reader, dynamicSize );

        // Validate.
        return validate( data );
    }

    @Override
    final Object transform( ByteReader reader, int dynamicSize, Object attachment ) {

        try {
            // Read and trim the data.
            byte[] data = readTrimmedBytes( reader, dynamicSize );

            // Convert the data to a value.
            return read( data, attachment );
        }
        catch( CharacterCodingException e ) {
            throw new ErrorCodeException( 13042225 );
        }
    }

    /**
     * Shorter data is zero-filled up to the field length. For example, 3 bytes in a 5-byte field
     * are written as the 3 bytes and then 2 zeros. Reading trims at the first zero, so data that
     * holds a zero byte comes back cut short.
     */
    @Override
    protected final void writeText( ByteReader reader, int dynamicSize, byte[] data ) {
        int length = readCount( reader.copy() );

        // The field is disabled.
        if( length == -1 ) throw new ErrorCodeException( 13042226 );

        // Check the size.
        if( length < data.length ) throw new IllegalArgumentException( ErrorMessages.inputTooLong() );

        // Pad the data if it is shorter than the field.
        if( length > data.length ) {
            // Add the padding data.
            byte[] padded = new byte[ length ];
            // New Java arrays start zeroed, so the bytes after the copy are the padding.
            System.arraycopy( data, 0, padded, 0, data.length );

            // Set the padding data.
            data = padded;
        }

        // Write the data.
        writeBytes( reader, dynamicSize, data );
    }
}
