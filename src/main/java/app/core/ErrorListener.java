/*
 * Progress listener told of a failure and the source it came from.
 */
package app.core;

public interface ErrorListener extends Progress {
	void onFailure (final EventSource source, final Throwable error);
}
