/*
 * Tracks when the app goes to the background, counts down while it stays there, and sends the user
 * to the login screen on the next resume once the countdown has run out. startStatusTimer runs a
 * one-second task that disables the connection when the app first leaves the foreground and then
 * lowers backgroundCountdown on each tick. onResume clears inBackground, reloads the countdown,
 * and calls goToLogin if the static loginRequired flag was set. onStatusChanged, which
 * okClickListener also runs after dismissing a dialog, passes the current panel's defaultName to
 * initializeConnection.
 */
package com.evtetra.utc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.gui.LoginScreen;
import com.evtetra.utc.gui.RouterActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends com.evtetra.utc.gui.BaseActivity implements StatusListener {
	protected Context context;

	/**
	* Set once the background countdown has run out; the next resume goes back to the login screen.
	**/
	protected static boolean loginRequired = false;
	/**
	 * Set by the timer task on the first tick that sees the app in the background and cleared in
	 * onResume, so the disable-and-load-countdown step runs once per background stay.
	 */
	protected boolean inBackground = false;

	/**
	* Seconds left in the background before the connection is marked as disconnected.
	**/
	protected int backgroundCountdown = AppState.reconnectDelay;

	/**
	* Ticks once a second to run the background countdown.
	**/
	protected Timer statusTimer = null;

	/**
	 * Clears loginRequired before leaving so a later resume of a BaseActivity does not redirect
	 * again. A non-empty initialPass goes to LoginScreen under the extra "address"; null or ""
	 * adds no extra.
	 */
	protected void goToLogin(String initialPass) {
		loginRequired = false;
		AreaStatus.disconnect();
		AppUtils.updateNotification(this.context, RouterActivity.class, false);

		Intent intent = new Intent(this, LoginScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		if (initialPass != null && !initialPass.equals("")) {
			intent.putExtra("address", initialPass);
		}
		startActivity(intent);
		
		// finish drops this activity, and overridePendingTransition(0,0) together with
		// FLAG_ACTIVITY_NO_ANIMATION suppresses the switch animation.
		finish();
		
		overridePendingTransition(0,0);
	}

	/**
	*	 Starts a one-second timer that counts down while the app is in the background
	*	 and flags a required login once the countdown reaches zero.
	**/
	protected void startStatusTimer(final Class<?> activityClass) {
		Log.i("BaseActivity", "startStatusTimer("+activityClass.getName()+")");
		// Any previous timer is cancelled so only one task ticks per activity, and a restart also
		// clears loginRequired.
		if (statusTimer != null) { 
			Log.i("BaseActivity", "statusTimer.cancel()");
			statusTimer.cancel();
			statusTimer = null;
			loginRequired = false;
		}
		statusTimer = new Timer();

		statusTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				if (!inBackground && AppUtils.isAppInBackground(context)) {
					AppUtils.updateNotification(context, activityClass,true);
					Log.i(getClass().getName(), "Stop the COS");
					if(AppState.connection != null) {
						AppState.connection.setEnabled(false);
					}
					inBackground = true;
					backgroundCountdown = AppState.currentPanel.timeout;
				}

				if (inBackground && AppUtils.isAppInBackground(context)) {

					// The tick that detects the background also decrements, so a timeout of 30
					// reaches 0 on the 30th tick, 29 seconds after detection.
					backgroundCountdown--;

					Log.i(getClass().getName(), "appInBackgroundTimer: " + backgroundCountdown);

					// At or below zero this repeats on every tick while still in the background;
					// the actual login waits for onResume.
					if (backgroundCountdown <= 0) {
						loginRequired = true;
						AppState.connectionState = AppState.ConnectionState.Disconnected;
						AppUtils.updateNotification(context, RouterActivity.class,false);
					}
				}
			}
		}, 1000, 1000);

	}

	/**
	 * Set in onCreate, so it is null before then.
	 */
	public  DialogInterface.OnClickListener okClickListener;

	@Override
	public void onStatusChanged() {
		initializeConnection(AppState.currentPanel.defaultName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyLanguage(getBaseContext());
		okClickListener = new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	            onStatusChanged();
	        }
	    };
		context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppUtils.updateNotification(context, RouterActivity.class,false);

		// Cancelling keeps the background ticks from outliving the activity.
		if (statusTimer != null) { statusTimer.cancel(); statusTimer = null; }		
	}

	@Override
	protected void onResume() {
		super.onResume();


		AppUtils.updateNotification(context, RouterActivity.class,false);

		// Back in the foreground, the next background stay starts a fresh countdown; a null
		// currentPanel keeps the old value.
		inBackground = false;
		if (AppState.currentPanel != null) {
			backgroundCountdown = AppState.currentPanel.timeout;
		}

		// Only the timer sets this, after the countdown ran out, so the login screen opens with no
		// prefilled value.
		if (loginRequired) {
			goToLogin(null);
		}
	}

}
