/*
 * Turns address text into an InetAddress. Null text, empty text and text not starting with a
 * decimal digit are rejected, and lookup failures are rethrown; all of these end as
 * IllegalArgumentException.
 */
package app.codec2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

public final class AddressUtil {

    private static final SecureRandom RAND = new SecureRandom();

    public static final boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static final InetAddress parseAddress(String value) {
        if (isNullOrEmpty(value))
            throw new IllegalArgumentException();
        else if (Character.digit(value.charAt(0), 10) == -1)
            throw new IllegalArgumentException();
        else {
            try {
                // Only digit-led text gets here, so names starting with a letter are never looked
                // up.
                return InetAddress.getByName(value);
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
