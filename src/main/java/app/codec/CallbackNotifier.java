/*
 * Runs a finished future's callback with the future itself as its argument; the raw cast lets one
 * notifier serve futures of any result type.
 */
package app.codec;

/**
 * Hands a finished future to its callback, on the shared executor.
 */
final class CallbackNotifier implements Runnable {
	private final AbstractFuture<?> future;

	CallbackNotifier(final AbstractFuture<?> future) {
		this.future = future;
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public final void run() {
		((Callback) future.callback).accept(future);
	}
}
