package app.core;

import java.util.EventListener;

/**
 * Marker type of the session listeners; an EventHub keeps them and sorts them by their kind.
 */
public interface Progress extends EventListener {
}
