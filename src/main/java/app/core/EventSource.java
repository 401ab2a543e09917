package app.core;

/**
 * The source handed to every listener of a session: the object whose events they receive.
 */
public interface EventSource {
}
