/*
 * Supplies the English text for the codec's error messages as a list resource bundle. Each static
 * helper looks up one key through getMessage, which asks ResourceBundle for the bundle named after
 * this class, so the text normally comes from the pairs returned by getContents. Helpers that take
 * arguments pass the message to String.format so the value fills its %d, %c or %s placeholder.
 */
package app.codec2;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public final class ErrorMessages extends ListResourceBundle {

	/**
	 * Each key must match the string used by its helper exactly, or getString throws
	 * MissingResourceException when the error text is built. Each placeholder must also suit the
	 * argument its helper passes, e.g. invalidDataLength(7) gives "Length of data is invalid: 7".
	 */
	private final static Object[][] messages = {
			{ "CannotSerializeNonTransmittableMessage", "Non-transmittable messages cannot be serialized." },
			{ "EncodingIsRequired", "Encoding is required to access text properties in the messages." },
			{ "InvalidDriverFile", "Invalid driver file." },
			{ "InvalidDriverFileChecksum", "Invalid driver file checksum." },
			{ "LengthOfDataIsInvalid", "Length of data is invalid: %d" },
			{ "LengthOfDataIsTooLarge", "Length of data is too large: %d" },
			{ "MissingMessageIdentifier", "Missing message identifier." },
			{ "MissingNameOfTheProperty", "Missing name of the property." },
			{ "MissingOutputStream", "Missing output stream." },
			{ "NotSupportedDriverFile", "The driver file is not supported." },
			{ "OutOfData", "Out of data." },
			{ "TheCharacterInTheDataIsInvalid", "The character in the data is invalid: %c" },
			{ "TheInputStringIsTooLong", "The input string is too long." },
			{ "TheNullValueIsNotSupported", "This property does not support null values." },
			{ "ThePropertyIndexValueIsOutOfRange", "The index for property '%s' is out of range: %d." },
			{ "ThePropertyIsReadOnly", "The property is read-only." },
			{ "ThePropertyValueIsInvalid", "The property value is invalid: %s" },
			{ "ThereIsNoSuchProperty", "There is no such property: %s" },
			{ "TheSpecifiedNumberOfDynamicItemsIsTooLarge",
					"The specified number of dynamic items (%d) is too large for this message." },
			{ "UnableToReadDriverFile", "Unable to read driver file." },
			{ "UnknownMessageIdentifier", "Unknown message identifier." } };

	/**
	 * The int is boxed because String.format takes Object arguments, and %d accepts an Integer.
	 */
	final static String dataTooLarge( int size ) {
		return String.format( getMessage( "LengthOfDataIsTooLarge" ), Integer.valueOf( size ) );
	}

	final static String encodingRequired() {
		return getMessage( "EncodingIsRequired" );
	}

	/**
	 * The boxed Character fills %c, so 'x' yields "The character in the data is invalid: x".
	 */
	final static String invalidCharacter( char value ) {
		return String.format( getMessage( "TheCharacterInTheDataIsInvalid" ), Character.valueOf( value ) );
	}

	final static String invalidDataLength( int length ) {
		return String.format( getMessage( "LengthOfDataIsInvalid" ), Integer.valueOf( length ) );
	}

	final static String invalidPropertyValue( String value ) {
		return String.format( getMessage( "ThePropertyValueIsInvalid" ), value );
	}

	final static String invalidDriverFile() {
		return getMessage( "InvalidDriverFile" );
	}

	static final String invalidDriverFileChecksum() {
		return getMessage( "InvalidDriverFileChecksum" );
	}

	final static String missingPropertyName() {
		return getMessage( "MissingNameOfTheProperty" );
	}

	final static String missingOutputStream() {
		return getMessage( "MissingOutputStream" );
	}

	final static String noSuchProperty( String name ) {
		return String.format( getMessage( "ThereIsNoSuchProperty" ), name );
	}

	/**
	 * The arguments follow the pattern's order: name fills '%s' and index fills %d. For example,
	 * ("speed", 3) gives "The index for property 'speed' is out of range: 3."
	 */
	final static String propertyIndexOutOfRange( String name, int index ) {
		return String.format( getMessage( "ThePropertyIndexValueIsOutOfRange" ), name, Integer.valueOf( index ) );
	}

	final static String propertyReadOnly() {
		return getMessage( "ThePropertyIsReadOnly" );
	}

	final static String inputTooLong() {
		return getMessage( "TheInputStringIsTooLong" );
	}

	final static String nullValueUnsupported() {
		return getMessage( "TheNullValueIsNotSupported" );
	}

	final static String unableToReadDriverFile() {
		return getMessage( "UnableToReadDriverFile" );
	}

	final static String unsupportedDriverFile() {
		return getMessage( "NotSupportedDriverFile" );
	}

	/**
	 * ResourceBundle caches loaded bundles, so repeated calls do not rebuild the key table each
	 * time.
	 */
	private final static String getMessage( String key ) {
		return ResourceBundle.getBundle( ErrorMessages.class.getName() ).getString( key );
	}

	/**
	 * ListResourceBundle reads these key/value pairs to build its key table.
	 */
	@Override
	protected final Object[][] getContents() {
		return messages;
	}

}
