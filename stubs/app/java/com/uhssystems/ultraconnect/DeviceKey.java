package com.uhssystems.ultraconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Stand-in for the vendor's install key: 16 random bytes made on first use and kept in the app's
 * preferences, so one installation always gives the same key.
 */
public final class DeviceKey {
	private DeviceKey() { }

	public static byte[] create(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ultraconnect", Context.MODE_PRIVATE);
		String stored = prefs.getString("installKey", null);
		if (stored == null) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			stored = Base64.encodeToString(key, Base64.NO_WRAP);
			prefs.edit().putString("installKey", stored).apply();
		}
		return Base64.decode(stored, Base64.NO_WRAP);
	}
}
