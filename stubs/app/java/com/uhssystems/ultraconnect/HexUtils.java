package com.uhssystems.ultraconnect;

/**
 * Stand-in for the vendor's hex helper.
 */
public final class HexUtils {
	private HexUtils() { }

	/** Upper-case hex, two digits a byte. */
	public static String toHex(byte[] data) {
		StringBuilder out = new StringBuilder(data.length * 2);
		for (byte b : data) out.append(String.format("%02X", b & 0xFF));
		return out.toString();
	}
}
