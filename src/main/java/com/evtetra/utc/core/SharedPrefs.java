/*
 * Reads and writes single values in the UTCPrefs preference file, opened with mode 0
 * (MODE_PRIVATE). Writes use commit, which saves synchronously and returns whether it succeeded;
 * missing keys read as an empty string or -1.
 */
package com.evtetra.utc.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

	public static Boolean saveInt(Context ctx, String keyName, int keyValue) {
		SharedPreferences settings = ctx.getSharedPreferences("UTCPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(keyName, keyValue);
		return editor.commit();
	}

	public static Boolean saveString(Context ctx, String keyName, String keyValue)
	{
		SharedPreferences settings = ctx.getSharedPreferences("UTCPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyName, keyValue);
		return editor.commit();
	}


	public static String getString(Context ctx, String keyName) {
		SharedPreferences settings = ctx.getSharedPreferences("UTCPrefs", 0);
		return settings.getString(keyName, "");
	}

	public static boolean isEulaAccepted(Context ctx) {
		// The flag is stored as 1 or 0, so a key that was never set (-1) counts as not accepted.
		int accepted = getInt(ctx, "EulaAccepted");
		return accepted == 1;
	}

	public static boolean setEulaAccepted(Context ctx, Boolean accepted) {
		return saveInt(ctx, "EulaAccepted", accepted ? 1 : 0);
	}

	public static int getInt(Context ctx, String keyName) {
		SharedPreferences settings = ctx.getSharedPreferences("UTCPrefs", 0);
		return settings.getInt(keyName, -1);
	}


}
