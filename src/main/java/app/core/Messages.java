/*
 * Holds the user-facing message texts as a ListResourceBundle and exposes one static accessor per
 * message. Each accessor looks its text up by key through ResourceBundle.getBundle, using this
 * class's own name, so the table below is where the default texts come from. getBundle caches
 * loaded bundles, so a lookup does not rebuild the bundle on every call.
 */
package app.core;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Contains user messages 
 *
 */
public final class Messages extends ListResourceBundle {

	/**
	 * Each entry pairs a key with its text. Every key looked up below must appear here, or
	 * getString throws MissingResourceException.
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
		// Formats the code as eight upper-case hex digits; for example, 0xC62700 gives "E00C62700:
		// An internal error occurred."
		return String.format(lookupMessage("InternalError"), code);
	}
	private static final String lookupMessage(final String key) {
		final ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName());
		return bundle.getString(key);
	}

	public static final String valueNotSupported() {
		return lookupMessage("TheValueIsNotSupported");
	}

	public static final String valueOutOfRange() {
		return lookupMessage("TheValueIsOutOfRange");
	}

	public static final String channelAlreadyInUse() {
		return lookupMessage("TheCommunicationChannelIsAlreadyInUse");
	}

	public static final String outputMessageRequired() {
		return lookupMessage("OutputMessageRequired");
	}

	public static final String controlPanelAlreadyOpen() {
		return lookupMessage("TheControlPanelIsAlreadyOpen");
	}

	public static final String notConnected() {
		return lookupMessage("NotConnectedException");
	}

	public static final String missingMessage() {
		return lookupMessage("MissingMessage");
	}

	public static final String protocolMismatch() {
		return lookupMessage("TheGivenMessageDoesNotImplementExpectedProtocol");
	}

	public static final String invalidMessageType() {
		return lookupMessage("InvalidMessageType");
	}


	
	@Override
	protected final Object[][] getContents () {
		return messages;
	}
	
}
