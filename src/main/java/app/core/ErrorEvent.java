/*
 * Event object that pairs a source with the Throwable it reported.
 */
package app.core;

import java.util.EventObject;

public class ErrorEvent extends EventObject
{
	private final Throwable error;

	public ErrorEvent(final Object source, final Throwable error)
	{
		super(source);
		this.error = error;
	}

	public Throwable getError() { return error; }
}
