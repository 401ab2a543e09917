package app.core;

/**
 * Interface for receiving data
 *
 */
public interface DataListener
{
	/**
	 * Called when data are received
	 * @param e The event carrying the received bytes
	 */
	void onData(final DataEvent e);
	/**
	 * Called when receiving fails; the event carries the error.
	 */
	void onError(final ErrorEvent e);
}
