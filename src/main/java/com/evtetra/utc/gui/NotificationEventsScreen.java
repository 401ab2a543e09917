/*
 * Shows the notification events layout; on creation it only inflates that layout and keeps no
 * state.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.os.Bundle;

import com.advisor.advanced.pro.R;

public class NotificationEventsScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_events_screen);
    }

}
