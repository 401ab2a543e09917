/*
 * Holds constant strings used as initial setting values: port numbers written as strings, a relay
 * host name, and default passwords. Nothing here is computed, and callers that need a port as a
 * number must parse it first.
 */
package app.core;

/**
 * What the setup wizard offers for a new panel before the installer changes it: ports, the
 * Safetel relay's host and the passwords a panel leaves the factory with. Passwords are 24
 * characters, the length of the link key.
 */
public final class Defaults {
	public static final String DEFAULT_PORT = "3001";
	public static final String DEFAULT_SAFETEL_ADDRESS = "safetel.relay.example";
	public static final String DEFAULT_SAFETEL_PORT = "4443";
	public static final String DEFAULT_ULTRASYNC_PORT = "5004";
	public static final String DEFAULT_ULTRASYNC_PASSWORD = "00000000";
	public static final String DEFAULT_INSTALATOR_PASSWORD = "000000000000000000000000";
	public static final String DEFAULT_DIRECT_INSTALATOR_PASSWORD = "000000000000000000000000";

	private Defaults() { }
}
