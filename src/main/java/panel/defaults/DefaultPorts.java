/*
 * Re-exports three port strings from Defaults as constants, one per panel kind, and its private
 * constructor keeps it from being instantiated.
 */
package panel.defaults;

import app.core.Defaults;

/**
 * The port each kind of panel shows before its stored port is loaded.
 */
public final class DefaultPorts {
	public static final String safetelPort = Defaults.DEFAULT_SAFETEL_PORT;
	public static final String panelPort = Defaults.DEFAULT_PORT;
	public static final String ultraSyncPort = Defaults.DEFAULT_ULTRASYNC_PORT;

	private DefaultPorts() { }
}
