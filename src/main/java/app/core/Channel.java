/*
 * Byte sink for writes, with methods to add and remove DataListener receivers.
 */
package app.core;

public interface Channel
{
	void write(final byte[] data, final int offset, final int length);
	
	boolean addListener(final DataListener listener);
	boolean removeListener(final DataListener listener);
}
