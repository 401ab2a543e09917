package app.core;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Contains user messages 
 *
 */
public final class Messages extends ListResourceBundle {

	/**
	 * Keys are read by the accessors below; renaming one here alone makes getString throw
	 * MissingResourceException.
	 */
	final private static Object[][] messages  = {
		{"InternalError", "E%08X: An internal error occurred."},
		{"NoResponse", "There is no response received from the device for the request in specified amount of time."},
		{"TheValueIsNotSupported", "The value is not supported."},
		{"TheValueIsOutOfRange", "The value is out of range."},		
		{"TheCommunicationChannelIsAlreadyInUse", "The communication channel is already in use."},
		{"OutputMessageRequired", "Output message required."},
		{"TheControlPanelIsAlreadyOpen", "The device is already open and has communication channel assigned."},
		{"NotConnectedException", "The control panel is not open for connection."},
		{"MissingMessage", "Missing message argument."},
		{"TheGivenMessageDoesNotImplementExpectedProtocol", "The protocol of the message driver is incompatible with the device."},
		{"InvalidMessageType", "The given message does not meet criteria to pefrom the required operation."},
	};
	
	public static String noResponse () {
		return lookupMessage("NoResponse");
	}
	static final String internalError(final int code) {
		// The InternalError text is a format string, so the code must be an int for %08X.
		return String.format(lookupMessage("InternalError"), code);
	}
	private static final String lookupMessage(final String key) {
		// getBundle finds this very class by its name, so the table above acts as the base bundle;
		// localized siblings would take precedence.
		final ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName());
		return bundle.getString(key);
	}

	public static final String valueNotSupported() {
		final String message = lookupMessage("TheValueIsNotSupported");
		return message;
	}

	public static final String valueOutOfRange() {
		final String message = lookupMessage("TheValueIsOutOfRange");
		return message;
	}

	public static final String channelAlreadyInUse() {
		final String message = lookupMessage("TheCommunicationChannelIsAlreadyInUse");
		return message;
	}

	public static final String outputMessageRequired() {
		final String message = lookupMessage("OutputMessageRequired");
		return message;
	}

	public static final String controlPanelAlreadyOpen() {
		final String message = lookupMessage("TheControlPanelIsAlreadyOpen");
		return message;
	}

	public static final String notConnected() {
		final String message = lookupMessage("NotConnectedException");
		return message;
	}

	public static final String missingMessage() {
		final String message = lookupMessage("MissingMessage");
		return message;
	}

	public static final String protocolMismatch() {
		final String message = lookupMessage("TheGivenMessageDoesNotImplementExpectedProtocol");
		return message;
	}

	public static final String invalidMessageType() {
		final String message = lookupMessage("InvalidMessageType");
		return message;
	}


	
	@Override
	protected final Object[][] getContents () {
		return messages;
	}
	
}
