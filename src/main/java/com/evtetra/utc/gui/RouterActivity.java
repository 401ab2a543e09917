/*
 * Layout-less routing step that picks the next screen from the connection state and the intent
 * extras, then finishes itself. On resume it hides its notification and reads the address and
 * gotoevents extras. It opens ManagementScreen when logged in to the panel whose code equals
 * address, or SetupScreenWizard when not logged in. When logged in to a different panel it starts
 * nothing.
 */
package com.evtetra.utc.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.brivono.SetupScreenWizard;

public class RouterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();

        AppUtils.hideNotification(this, RouterActivity.class);
        Intent ultraSyncServiceIntent = getIntent();

        String address = null;
        // getBoolean yields false for an absent key, so gotoEvents is non-null whenever extras
        // exist and null only without extras.
        Boolean gotoEvents = null;

        if(ultraSyncServiceIntent.getExtras()!=null){
            address = ultraSyncServiceIntent.getExtras().getString("address");
        }

        if(ultraSyncServiceIntent.getExtras()!=null){
            gotoEvents = ultraSyncServiceIntent.getExtras().getBoolean("gotoevents");
        }

        Intent nextActivityIntent = null;

        if(AppState.connectionState == AppState.ConnectionState.LoggedIn && AppState.currentPanel.code.equals(address)){
            nextActivityIntent = new Intent(this, ManagementScreen.class);
        }else{
            if(AppState.connectionState != AppState.ConnectionState.LoggedIn){
                nextActivityIntent = new Intent(this, SetupScreenWizard.class);
            }
        }

        if(nextActivityIntent != null){
            // These flags clear the existing task, so the target starts as the only activity in a
            // new task.
            nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if(address != null){
                nextActivityIntent.putExtra("address", address);
            }

            if(gotoEvents!=null){
                nextActivityIntent.putExtra("gotoevents", gotoEvents);
            }

            RouterActivity.this.startActivity(nextActivityIntent);
        }

        // Finishes in every case, including when nothing was started.
        RouterActivity.this.finish();
    }
}
