package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public interface MessageCodec
{
	void setCharset(final Charset encoding);
	
	CodecInfo getInfo();
	
	/**
	 * Parses a <code>Device</code> from the text source.
	 * @param source The input text
	 * @return The parsed <code>Device</code>
	 */
	Device parse(final String source);
	
	/**
	 * Reads one Device from a byte stream; stream failures surface as IOException.
	 */
	Device read (final InputStream source) throws IOException;

	/**
	 * Writes the given Device to the stream; stream failures propagate.
	 */
	void write (final OutputStream destination, final Device descriptor) throws IOException;

	void setContextValue(final String name, final int index, final Object value);
}
