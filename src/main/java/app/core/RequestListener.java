/*
 * Progress listener offered a device request; it returns true when it takes the request.
 */
package app.core;

public interface RequestListener extends Progress {
	boolean tryHandle (final EventSource source, final Device request);
}
