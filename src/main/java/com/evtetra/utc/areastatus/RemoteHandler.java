/*
 * A value holder for five ints, all set once in the constructor. The fields are public and final,
 * so readers take them directly, and no range is checked.
 */
package com.evtetra.utc.areastatus;

/**
 * The panel's time-zone rules as its description reports them: the offset from UTC, and for
 * each of the two daylight-saving changes its month and mode.
 */
public class RemoteHandler {
	public final int utcOffset;
	public final int dst1Month;
	public final int dst1Mode;
	public final int dst2Month;
	public final int dst2Mode;

	public RemoteHandler(int utcOffset, int dst1Month, int dst1Mode, int dst2Month, int dst2Mode) {
		this.utcOffset = utcOffset;
		this.dst1Month = dst1Month;
		this.dst1Mode = dst1Mode;
		this.dst2Month = dst2Month;
		this.dst2Mode = dst2Mode;
	}
}
