package com.uhssystems.ultraconnect;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.evtetra.utc.core.AppState;

import java.util.UUID;

/**
 * Stand-in for the push service's registration: no push service is reached; the device gets a
 * token of its own once, kept in the preferences, and the current panel is given it.
 */
public class RegistrationIntentService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = getSharedPreferences("ultraconnect", MODE_PRIVATE);
		String token = prefs.getString("pushToken", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("pushToken", token).apply();
		}
		if (AppState.currentPanel != null) {
			AppState.currentPanel.pushToken = token;
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
