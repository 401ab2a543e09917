/*
 * Holds a shared US-ASCII Charset, resolved once when the class loads.
 */
package app.codec;

import java.nio.charset.Charset;

public final class Charsets {
	public final static Charset ASCII;
	static {
		ASCII = Charset.forName("US-ASCII"); 
	}
}
