/*
 * Screens built on this class start a connection through initializeConnection, which runs a
 * ConnectTask for the current panel and keeps the screen on. refresh sets or clears the
 * keep-screen-on flag through runOnUiThread, and showErrorDialog turns a failure into an alert.
 * startNextActivity opens ManagementScreen unless navigationBlocked is set. Subclasses share
 * navigationBlocked and gotoEvents, which must be set before startNextActivity runs.
 */
package com.evtetra.utc.gui;

import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.ats.callbacks.ConnectTask;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.uhssystems.ultraconnect.RegistrationIntentService;

import java.nio.channels.UnresolvedAddressException;

/**
 * Base for screens that connect to the current panel and then open ManagementScreen.
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity implements Refreshable {
    protected boolean navigationBlocked = false;
    protected boolean gotoEvents;
    private String address = "";

    public void showErrorDialog(Exception e, boolean isTimeout) {
        Log.i("UTC", "ConnectionActivity: ShowErrorDialog");

        // The connect and area tasks throw "Empty list..." when the user may read no area.
        if (e != null && "Empty list...".equals(e.getMessage())) {
            AppUtils.showAlert(this, getString(R.string.error),
                    getString(R.string.you_don_t_have_privileges_to_any_areas));
        } else if (isTimeout) {
            Log.i("UTC", "Timeout exception");
            AppUtils.showAlert(this, "", getString(R.string.connection_timeout_msg));
        } else {
            // A null exception message becomes an empty string.
            String message = e.getMessage() != null ? e.getMessage() : "";
            // An unresolved host gets the localized wrong-IP text instead of the raw message.
            String defaultMessage = (e instanceof UnresolvedAddressException) ? getString(R.string.wrong_ip) : message;
            AppUtils.showAlert(this, "", defaultMessage);
        }
    }

    @Override
    public void refresh(boolean showIndeterminateProgress) {
        Log.i("UTC", "ConnectionActivity: StartNextActivity");
        // Both branches post to the UI thread, so refresh can be called from a worker thread.
        if (showIndeterminateProgress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    protected void initializeConnection(String address) {
        Log.i("UTC", "ConnectionActivity: InitializeConnection");
        String label;

        // A null or blank address falls back to the panel's localName.
        if (address == null || address.trim().equals("")) {
            label = AppState.currentPanel.localName;
        } else {
            label = address;
        }

        AppUtils.applyLanguage(this);

        ConnectTask connectTask = new ConnectTask(this, AppState.currentPanel, label);
        // Keeps the screen on for the duration of the connect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        connectTask.execute();
    }

    public void startNextActivity() {
        Log.i("UTC", "ConnectionActivity: StartNextActivity");

        // Subclasses set navigationBlocked to stay on their own screen after connecting.
        if (!navigationBlocked) {
            Intent intent = new Intent(BaseActivity.this, ManagementScreen.class);

            if (gotoEvents) {
                // The extra is added only when true, so otherwise the receiving screen finds no
                // extra at all rather than false.
                intent.putExtra("gotoevents", true);
            }

            // CLEAR_TOP brings back an existing ManagementScreen instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    protected void logIn() {
        Log.i("UTC", "ConnectionActivity: logIn");
        // UltraSync panels also start the registration service before connecting.
        if (AppState.currentPanel.shortName.equals("UltraSync")) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        // defaultName becomes the label unless it is null or blank, in which case
        // initializeConnection uses localName.
        initializeConnection(AppState.currentPanel.defaultName);
    }

    protected void showEula() {
        Log.i("UTC", "ConnectionActivity: showEula");
        Intent intent = new Intent(this, EulaScreen.class);
        // NO_HISTORY drops the EULA screen from the back stack once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
