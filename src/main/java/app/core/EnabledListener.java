/*
 * Progress listener told when a source's enabled state changes.
 */
package app.core;

public interface EnabledListener extends Progress {
	void onEnabledChanged (EventSource source, boolean enabled);
}
