/*
 * Clears the global connection and marks the app disconnected when the listener reports true; a
 * false flag changes nothing.
 */
package com.evtetra.utc.ats.callbacks;

import android.content.Context;

import com.evtetra.utc.core.AppState;

public class DisconnectHandler implements FlagListener {
	final Context context;

	public DisconnectHandler(final Context context) {
		this.context = context;
	}

	@Override
	public void onStateChanged(boolean flag) {
		if (flag) {
			AppState.connection = null;
			AppState.connectionState = AppState.ConnectionState.Disconnected;
		}
	}
}
