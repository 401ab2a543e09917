/*
 * A resource bundle whose key/message table is also its own lookup source. Each static helper
 * loads the bundle by this class's name and reads one message, and atsFault fills its argument
 * into the %s placeholder. Since the bundle is found through ResourceBundle.getBundle, a
 * locale-specific variant of the same base name would take precedence.
 */
package app.codec;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public final class ErrorMessages extends ListResourceBundle {

    /**
     * The keys are the lookup strings; the atsFault key itself contains the placeholder, so it
     * must be copied exactly.
     */
    private static final Object[][] contents = {
            {"AtsFaultException: %s", "The panel device returned a fault code (%s)."},
            {"BlockIndexIsOutOfRange", "Block index is out of range."},
            {"DuplicatePanelAddress", "Duplicate panel address."},
            {"EmptyArrayOfBasicStamps", "Empty array of basic stamps values."},
            {"LevelIsOutOfRange", "Level is out of range."},
            {"MissingParentDevice", "Missing parent device that hosts the lan for the device."},
            {"RpcPanelAccessDenied", "Access denied to the device in the RPC ATS panel."},
            {"RpcPanelDeviceOffline", "The device connected to the RPC ATS panel is offline."},
            {"RpcPanelNoSuchDevice", "There is no such device in the RPC ATS panel."},
            {"SendingPacketTooLarge", "Sending packet too large."},
            {"UnrecognizedFrame", "Received unrecognized data frame."}
    };

    private static final String lookup(String key) {
        // getBundle caches loaded bundles. An absent key throws MissingResourceException.
        return ResourceBundle.getBundle(ErrorMessages.class.getName()).getString(key);
    }

    static final String rpcAccessDenied() {
        return lookup("RpcPanelAccessDenied");
    }

    static final String atsFault(String arg) {
        // For example, atsFault("7") yields "The panel device returned a fault code (7)."
        return String.format(lookup("AtsFaultException: %s"), arg);
    }

    static final String rpcDeviceOffline() {
        return lookup("RpcPanelDeviceOffline");
    }

    static final String rpcNoSuchDevice() {
        return lookup("RpcPanelNoSuchDevice");
    }

    static final String unrecognizedFrame() {
        return lookup("UnrecognizedFrame");
    }

    @Override
    protected final Object[][] getContents() {
        return contents;
    }
}
