/*
 * Event carrying a private copy of the given byte range, so getOffset is always zero and getLength
 * is the copied length. getData returns that copy itself.
 */
package app.core;

import java.util.EventObject;

public class DataEvent extends EventObject {
	private final byte[] data;

	public DataEvent(final Object source, final byte[] data, final int offset, final int length) {
		super(source);
		final byte[] buffer = new byte[length];
		System.arraycopy(data, offset, buffer, 0, length);
		this.data = buffer;
	}

	public final byte[] getData() { return data; }
	public final int getOffset() { return 0; }
	public final int getLength() { return data.length; }
}
