/*
 * Runs the panel management screen, where a side drawer swaps one of four sections (arming, event
 * log, home automation, cameras) into a single container. onDataUpdated starts a one-second
 * repeating Timer that refreshes the arm area grid on the UI thread and, once the app is in the
 * background, counts down the panel's session timeout before marking the connection Disconnected.
 * The routerStarted flag is set when the app goes to the background or the Home key is pressed,
 * and it blocks refreshes until onResume clears it. Logging out cancels the timer and disconnects
 * area status before the login screen opens.
 */
package com.evtetra.utc.gui;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.activity.BaseActivity;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.ats.callbacks.OnEventsReadListener;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.model.LogEntry;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ManagementScreen extends BaseActivity implements OnEventsReadListener, AreaDetailsView, ArmFragment.ArmListener, EventLogFragment.LoginRequiredListener, HomeAutomationFragment.LoginRequiredListener, PircamFragment.LoginRequiredListener {
    /**
     * These tags are used both when a section is added or replaced and when restoreFragment looks
     * it up again, so each pair must stay identical.
     */
    private static final String FRAGMENT_MANAGEMENT_TAG_ARM = "ArmFragment";
    private static final String FRAGMENT_MANAGEMENT_TAG_EVENT_LOG = "EventLogFragment";
    private static final String FRAGMENT_MANAGEMENT_TAG_HOME_AUTOMATION = "HomeAutomationFragment";
    private static final String FRAGMENT_MANAGEMENT_TAG_PIRCAM = "PircamFragment";
    /**
     * showFragment clears all four section fields before it sets the one it shows. The drawer
     * treats a null field as "that section is not on screen".
     */
    private ArmFragment armFragment;
    private EventLogFragment eventLogFragment;
    private HomeAutomationFragment homeAutomationFragment;
    private PircamFragment pircamFragment;
    private Context context;
    /**
     * Timer ticks left before the next arm grid refresh. It starts at 15 and is reset to 10 after
     * each refresh.
     */
    protected int refreshCountdown;
    /**
     * True once the screen has gone to the background or the Home key was pressed. While true,
     * refreshes are skipped and the session countdown runs.
     */
    private Boolean routerStarted = false;
    /**
     * Timer ticks the app may stay in the background before the connection is marked Disconnected.
     * It is reloaded from the panel's timeout when the app goes to the background, on Home and on
     * resume.
     */
    private int sessionTimeout = AppState.reconnectDelay;

    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    NavigationView navigationView;

    /**
     * The timer is cancelled and nulled before disconnecting, so no tick runs against a closed
     * session. key must be non-null; an empty key opens the login screen without an "address"
     * extra, and finish() removes this screen from the back stack.
     */
    private void navigateToLogin(String key) {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        AreaStatus.disconnect();
        Intent intent = new Intent(this, LoginScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!key.equals("")) {
            intent.putExtra("address", key);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Returns false when the panel is not logged in. The drawer then leaves the tapped item
     * unchecked and the user gets an OK / reconnect dialog instead.
     */
    private boolean showFragment(ManagementScreen.FragmentSection fragmentSection) {
        boolean showed = true;
        if (AppState.connectionState != AppState.ConnectionState.LoggedIn) {
            AppUtils.showTwoButtonDialog(context, "", getString(R.string.device_connection_error_operation_not_available_msg), getString(R.string.ok), (DialogInterface.OnClickListener) null, getString(R.string.reconnect_msg), okClickListener);
            showed = false;
        } else {
            // Periodic refresh is stopped while the container switches sections. This method does
            // not start it again.
            if (statusTimer != null) {
                statusTimer.cancel();
            }

            armFragment = null;
            eventLogFragment = null;
            homeAutomationFragment = null;
            pircamFragment = null;

            // Every section uses replace with its tag, so exactly the chosen section sits in the
            // container and restoreFragment can find it later.
            switch (fragmentSection) {
                case Arm:
                    armFragment = new ArmFragment();
                    android.support.v4.app.FragmentTransaction armTransaction = getSupportFragmentManager().beginTransaction();
                    armTransaction.replace(R.id.fragment_container_management, armFragment, FRAGMENT_MANAGEMENT_TAG_ARM);
                    armTransaction.commit();
                    setTitle(AppState.currentPanel.labelText + ": " + getString(R.string.home_security_screen));
                    break;
                case EventLog:
                    eventLogFragment = new EventLogFragment();
                    android.support.v4.app.FragmentTransaction eventLogTransaction = getSupportFragmentManager().beginTransaction();
                    eventLogTransaction.replace(R.id.fragment_container_management, eventLogFragment, FRAGMENT_MANAGEMENT_TAG_EVENT_LOG);
                    eventLogTransaction.commit();
                    setTitle(AppState.currentPanel.labelText + ": " + getString(R.string.home_event_log_view_msg));
                    // Only the event log section shows the toolbar overflow menu, using a filter
                    // icon.
                    toolbar.showOverflowMenu();
                    toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_filter_list_white_24dp));
                    break;
                case HomeAutomation:
                    homeAutomationFragment = new HomeAutomationFragment();
                    android.support.v4.app.FragmentTransaction homeAutomationTransaction = getSupportFragmentManager().beginTransaction();
                    homeAutomationTransaction.replace(R.id.fragment_container_management, homeAutomationFragment, FRAGMENT_MANAGEMENT_TAG_HOME_AUTOMATION);
                    homeAutomationTransaction.commit();
                    setTitle(AppState.currentPanel.labelText + ": " + getString(R.string.home_automation_system_msg));
                    break;
                case Pircam:
                    pircamFragment = new PircamFragment();
                    android.support.v4.app.FragmentTransaction pircamTransaction = getSupportFragmentManager().beginTransaction();
                    pircamTransaction.replace(R.id.fragment_container_management, pircamFragment, FRAGMENT_MANAGEMENT_TAG_PIRCAM);
                    pircamTransaction.commit();
                    setTitle(AppState.currentPanel.labelText + ": " + getString(R.string.cameras));
                    break;
            }
        }

        return showed;
    }

    /**
     * After the activity is recreated the section fields start out null, so this reattaches the
     * field to the fragment the manager kept under that tag. The field stays null if that section
     * is not present.
     */
    private void restoreFragment(ManagementScreen.FragmentSection fragmentSection) {
        switch (fragmentSection) {
            case Arm:
                armFragment = (ArmFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_MANAGEMENT_TAG_ARM);
                break;

            case EventLog:
                eventLogFragment = (EventLogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_MANAGEMENT_TAG_EVENT_LOG);
                break;

            case HomeAutomation:
                homeAutomationFragment = (HomeAutomationFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_MANAGEMENT_TAG_HOME_AUTOMATION);
                break;

            case Pircam:
                pircamFragment = (PircamFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_MANAGEMENT_TAG_PIRCAM);
                break;
        }
    }

    private void startScreen(Class screenClass) {
        Intent intent = new Intent(this, screenClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Rebuilds the arm screens and then refreshes the area grid. updateArmStatus below refreshes
     * only the grid.
     */
    private void refreshArm() {
        if (armFragment == null) {
            restoreFragment(FragmentSection.Arm);
        }
        // A tick queued before the section changed finds the arm section without its view.
        if (armFragment != null && armFragment.getView() != null) {
            armFragment.buildScreens();
            armFragment.refreshAreaGrid();
        }
    }

    private void updateArmStatus() {
        if (armFragment == null) {
            restoreFragment(FragmentSection.Arm);
        }
        if (armFragment != null && armFragment.getView() != null) {
            armFragment.refreshAreaGrid();
        }
    }

    @Override
    public void onEventsRead(ArrayList<LogEntry> events) {
        // A non-empty list is stored in AppState.events and shown for confirmation. An empty list
        // means the area is not ready to set. A null list is reported as a general fault.
        if (events != null) {
            if (events.size() > 0) {
                AppState.events = events;
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                DialogFragment newFragment = new ConfirmEventsDialog();
                newFragment.show(transaction, null);
            } else {
                Toast.makeText(this, context.getString(R.string.area_not_ready_to_set), Toast.LENGTH_LONG).show();
            }
        } else {
            // The fault text uses the negated AppState.counter, so a counter of -3 is passed as 3.
            Toast.makeText(this, context.getString(R.string.general_fault_error) + AppUtils.getGeneralFaultMessage(context, AppState.counter * -1), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDataUpdated() {
        // Any running timer is cancelled first, so repeated calls never stack several timers.
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }

        refreshCountdown = 15;
        statusTimer = new Timer();
        // The first tick comes after one second, then one tick per second. With refreshCountdown
        // at 15, ticks 1 to 14 only decrement it and tick 15 (value 0) refreshes, then it resets
        // to 10 for later refreshes.
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean refreshDue = true;
                // The first tick that finds the app in the background switches to background mode
                // once: it updates the notification, disables the connection and loads the panel
                // timeout as the session countdown.
                if (!routerStarted && AppUtils.isAppInBackground(context)) {
                    AppUtils.updateNotification(context, RouterActivity.class, true);
                    if (AppState.connection != null) {
                        AppState.connection.setEnabled(false);
                    }

                    routerStarted = true;
                    sessionTimeout = AppState.currentPanel.timeout;
                }

                // A set isRunning flag makes this tick wait one second, clear the flag and refresh
                // right away, without using the countdown.
                if (AppState.isRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppState.isRunning = false;
                } else {
                    refreshCountdown--;
                    if (refreshCountdown > 0) {
                        refreshDue = false;
                    }
                }

                // Each background tick uses up one unit of sessionTimeout. At zero the state
                // becomes Disconnected and the tick returns before any refresh. Later ticks take
                // the same path.
                if (routerStarted && AppUtils.isAppInBackground(context)) {
                    Log.i(getClass().getName(), "bgTimer: " + sessionTimeout);
                    if (sessionTimeout <= 0) {
                        AppState.connectionState = AppState.ConnectionState.Disconnected;
                        AppUtils.updateNotification(context, RouterActivity.class, false);
                        return;
                    }

                    sessionTimeout--;
                }

                if (refreshDue) {
                    Log.i("UTC", "Refresh...");
                    refreshCountdown = 10;
                    // Grid updates touch views, so they are posted to the UI thread. They run only
                    // if no background or Home switch happened and a connection exists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!routerStarted) {
                                if (AppState.connection != null) {
                                    updateArmStatus();
                                }
                            }
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onLoginRequired() {
        // Shows the same OK / reconnect dialog that showFragment uses when the panel is not logged
        // in.
        AppUtils.showTwoButtonDialog(this, "", this.getString(R.string.device_connection_error_operation_not_available_msg),
                this.getString(R.string.ok), null, this.getString(R.string.reconnect_msg), okClickListener);
    }

    @Override
    public void onConnected() {
        // The grid work touches views, so it runs on the UI thread. The arm section is rebuilt
        // first and its grid is refreshed again afterwards.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshArm();
                updateArmStatus();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // The Home key is consumed here without calling super. It updates the notification,
        // disables the connection and starts the session countdown, just like the timer's
        // background switch. Setting routerStarted stops the timer from doing that switch a second
        // time.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            AppUtils.updateNotification(context, RouterActivity.class, true);
            routerStarted = true;
            Log.i("UTC", "Stop the COS");
            if (AppState.connection != null) {
                AppState.connection.setEnabled(false);
            }
            sessionTimeout = AppState.currentPanel.timeout;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    /**
     * This local navigationView hides the field. onCreate stores the returned view in that field.
     */
    public NavigationView setupNavigation() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.management_navigation);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.management_popup_arm:
                        // Choosing the section already on screen does nothing, because its field
                        // is non-null. The item is checked only if showFragment actually switched.
                        if (armFragment == null) {
                            if (showFragment(FragmentSection.Arm)) {
                                menuItem.setChecked(true);
                            }
                        }
                        break;
                    case R.id.management_popup_events:
                        if (eventLogFragment == null) {
                            if (showFragment(FragmentSection.EventLog)) {
                                menuItem.setChecked(true);
                            }
                        }
                        break;
                    case R.id.management_popup_homeauto:
                        if (homeAutomationFragment == null) {
                            if (showFragment(FragmentSection.HomeAutomation)) {
                                menuItem.setChecked(true);
                            }
                        }
                        break;
                    case R.id.management_popup_pircam:
                        if (pircamFragment == null) {
                            if (showFragment(FragmentSection.Pircam)) {
                                menuItem.setChecked(true);
                            }
                        }
                        break;
                    case R.id.managment_popup_help:
                        startScreen(Help.class);
                        break;
                    case R.id.management_popup_settings:
                        startScreen(SettingsScreen.class);
                        break;
                    case R.id.management_popup_about:
                        startScreen(About.class);
                        break;
                    case R.id.management_popup_logout:
                        navigateToLogin("");
                        break;
                    default:
                        break;
                }
                // Every choice closes the drawer. Returning false leaves checking to the
                // setChecked calls above.
                drawerLayout.closeDrawer(GravityCompat.START);

                return false;
            }
        });
        return navigationView;
    }

    @Override
    public void onBackPressed() {
        // Back asks for logout confirmation, and only "yes" acts. onKeyDown also sends the Back
        // key here.
        AppUtils.showTwoButtonDialog(this, "", getString(R.string.do_you_want_to_logout), getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToLogin(null);
            }
        }, getString(R.string.no), null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.applyLanguage(getBaseContext());
        setContentView(R.layout.management_screen);

        routerStarted = false;
        // The timer tasks and dialogs use this stored context.
        context = this;

        ////////SETTING UP THE TOOLBAR //////
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The overflow menu stays hidden until the event log section shows it.
        toolbar.hideOverflowMenu();
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        navigationView = setupNavigation();

        // Arm is the default section. A true "gotoevents" extra replaces it with the event log.
        // A recreated screen gets its section back from the fragment manager.
        armFragment = bundle == null ? new ArmFragment() : null;
        Intent intent = getIntent();
        String panelName = (AppState.currentPanel != null ? AppState.currentPanel.labelText : "");
        try {
            if (bundle == null && intent.getExtras() != null) {
                // Menu item index 1 is expected to be the event log entry. It is checked here by
                // position, and index 0 is checked for arming below, so the menu order must match.
                if (intent.getExtras().getBoolean("gotoevents")) {
                    armFragment = null;
                    eventLogFragment = new EventLogFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_management, eventLogFragment, "EventLogFragment").commit();
                    setTitle(panelName + ": " + getString(R.string.home_event_log_view_msg));
                    navigationView.getMenu().getItem(1).setChecked(true);
                }
            }
        } catch (Exception e) {
            // Any failure while reading the extras is only logged. Arming then stays the section
            // shown, if it was set.
            Log.i("UTC", e.getMessage());
        }

        if (armFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_management, armFragment, "ArmFragment").commit();
            setTitle(panelName + ": " + getString(R.string.home_security_screen));
            navigationView.getMenu().getItem(0).setChecked(true);
        }

        startStatusTimer(ManagementScreen.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick posts work to the destroyed activity.
        if (statusTimer != null) {
            statusTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled and reported as consumed. Every other key returns false without
        // reaching super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the foreground re-enables refreshes and resets the session countdown to
        // the panel's timeout.
        routerStarted = false;

        if (AppState.currentPanel != null) {
            sessionTimeout = AppState.currentPanel.timeout;
        }
        AppUtils.applyLanguage(this);
        AppUtils.updateNotification(context, EventLogFragment.class, false);
    }

    /**
     * Opens the navigation drawer.
     */
    public void showPopup(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * One constant for each drawer section, matched to a fragment class and tag in showFragment
     * and restoreFragment.
     */
    enum FragmentSection {
        Arm,
        EventLog,
        HomeAutomation,
        Pircam
    }
}
