/*
 * Callback that reports any Throwable it receives through the given hub's notifyError.
 */
package app.codec;

final class ErrorForwarder implements Callback {
	private EventHub hub;					
	ErrorForwarder(final EventHub hub) {
		this.hub = hub;
	}

	@Override
	public final void accept(Object arg) {
		hub.notifyError((Throwable) arg);
	}
}
