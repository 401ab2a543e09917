package app.core;

/**
 * The status of a device value.
 */
public enum Status
{
	/**
	 * Reported by Device.getStatus for one name and index.
	 */
	Ok,
	Disabled,
	Invalid
}
