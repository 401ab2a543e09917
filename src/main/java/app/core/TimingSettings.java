package app.core;

/**
 * Encapsulates timeout, retry and period settings of the communication
 * packed into one long: period (24 bits), timeout (24 bits), retries (16 bits).
 */
public final class TimingSettings
{
	/**
	 * All-zero packing: period and timeout read as -1 and retries as 0.
	 */
	public static final TimingSettings EMPTY = new TimingSettings();
	
	private final long packed;

	private TimingSettings ()
	{
		packed = 0;
	}
	
	public TimingSettings (final int period, final int timeout, final int retries)
	{
		// Each field must fit its slot: 1 to 16777215 (24 bits) for period and timeout, 0 to 65535
		// for retries.
		if (period <= 0 || period > 16777215)
			throw new IllegalArgumentException("period");
		if (timeout <= 0 || timeout > 16777215)
			throw new IllegalArgumentException("timeout");
		if (retries < 0 || retries > 65535)
			throw new IllegalArgumentException("retries");

		// Layout from high to low bits: period 40-63, timeout 16-39, retries 0-15. Period 1,
		// timeout 2, retries 3 packs to 0x0000010000020003.
		long value = (long) period;
		value = (value << 24) | timeout;
		value = (value << 16) | retries;

		this.packed = value;
	}
	
	private TimingSettings (final long packed) {
		if (packed != 0) {
			// A nonzero packing must have nonzero period and timeout, as the public constructor
			// requires; retries are not checked.
			if (((int)(packed >> 40) & 0x00ffffff) == 0
				|| ((int)(packed >> 16) & 0x00ffffff) == 0){
				throw new IllegalArgumentException("value");
			}
		}
		this.packed = packed;
	}
	
	public static TimingSettings fromPacked(final long value) {
		// Zero always maps to the shared EMPTY instance.
		return value == 0 ? EMPTY : new TimingSettings(value);
	}

	public final boolean isEmpty () {
		return packed == 0;
	}
	
	public final boolean sameAs (TimingSettings value)
	{
		return packed == value.packed;
	}

	/**
	 * Gets the period between two data samples (-1 if the settings are empty)
	 * @return The period value
	 */
	public final int getPeriod ()
	{
		final long packed = this.packed;
		return packed != 0 ? (int)(packed >> 40) & 0x00ffffff : -1;
	}

	/**
	 * Gets the timeout of a response (-1 if the settings are empty)
	 * @return The timeout value
	 */
	public final int getTimeout ()
	{
		final long packed = this.packed;
		return packed != 0 ? (int)(packed >> 16) & 0x00ffffff : -1;
	}

	/**
	 * Gets the number of retries to perform
	 * @return The retries value
	 */
	public final int getRetries ()
	{
		// No empty check here: EMPTY yields 0 retries, not -1.
		return (int)(packed) & 0x0000ffff;
	}

	public final long toPacked() {
		return packed;
	}

	@Override
	public final boolean equals (final Object obj) {
		return obj instanceof TimingSettings ? sameAs((TimingSettings)obj) : false;
	}

	@Override
	public final int hashCode() {
		final long packed = this.packed;
		// Folds the high 32 bits into the low 32, as Long.hashCode does.
		return (int)(packed ^ (packed >>> 32));
	}
}
