/*
 * Drives the app's screens under Robolectric the way a user would. Before each test it resets the
 * static fields of AppState, sets the device id, opens a fresh DatabaseManager and starts a
 * Harness with the settings from panelSettings. After each test it takes every launched screen
 * through the end of its lifecycle, drains the main looper and closes the harness. Subclasses
 * store a panel with store, open screens with launch or controller, and act with click, type,
 * press and the await helpers. Most helpers run the queued main-looper work so that callbacks have
 * fired before anything is asserted.
 */
package com.evtetra.utc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.DatabaseManager;
import com.evtetra.utc.core.PanelStore;
import com.evtetra.utc.model.Zone;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screens as a user drives them: the app's state starts empty, the stand-ins run. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
  /**
   * The harness for the current test; it is started in startApp and closed in stopApp, so
   * subclasses may use it only between the two hooks.
   */
  protected Harness harness;
  /**
   * Every controller created by controller, kept so that stopApp can take each one down, whether a
   * test launched it directly or through launch.
   */
  private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<>();

  @Before
  public void startApp() throws Exception {
    // AppState holds static fields that outlive a single test, so each one is reset here;
    // otherwise a panel, device list or connection left by one test would reach the next.
    AppState.currentPanel = null;
    AppState.panels = new HashMap<>();
    AppState.devices = new ArrayList<>();
    AppState.connectionState = AppState.ConnectionState.Disconnected;
    AppState.connection = null;
    // The device's id, which keys the stored PINs and passwords.
    android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        android.provider.Settings.Secure.ANDROID_ID, "5e7a1c0d9b2f4e61");
    AppState.database = new DatabaseManager(RuntimeEnvironment.getApplication());
    // The harness starts last, with whatever settings the subclass returns from panelSettings.
    harness = Harness.start(panelSettings());
  }

  @After
  public void stopApp() throws Exception {
    // Each screen is left as a user leaves it, which stops its timers and tasks.
    for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
      try {
        // Pause, then stop, then destroy is the order Android uses for a resumed activity. A
        // screen that throws is caught so that the remaining screens are still taken down.
        screen.pause().stop().destroy();
      } catch (RuntimeException alreadyGone) {
        // A screen that finished itself is already down.
      }
    }
    // Runs the work that the destroyed screens posted, before the harness is closed beneath them.
    idle();
    harness.close();
  }

  /** Settings of the panel stand-in, as name=value pairs. */
  protected String[] panelSettings() {
    // No settings by default, so the harness runs with its own defaults.
    return new String[0];
  }

  /** Stores a panel as the wizard would; returns it as loaded back. */
  protected Zone store(Zone z, String pin) {
    // An empty PIN passes 0 as the flag argument, and any other PIN passes 1; the id returned by
    // savePanel is used below to pick this panel out of the reloaded map.
    int id = PanelStore.savePanel(RuntimeEnvironment.getApplication().getContentResolver(), -1, z.labelText,
        z.shortName, z.code, z.zoneType, z.group, z.icon, z.color, z.description, pin, pin.isEmpty() ? 0 : 1,
        z.timeout, null, 20, 0, 0);
    // The whole panel map is reloaded from the store, so the returned Zone carries the values the
    // store wrote and read back.
    AppState.panels = PanelStore.loadPanels(RuntimeEnvironment.getApplication().getContentResolver());
    return AppState.panels.get(id);
  }

  protected <T extends Activity> T launch(Class<T> screen) {
    return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
  }

  protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
    return controller(screen, intent).get();
  }

  protected <T extends Activity> org.robolectric.android.controller.ActivityController<T> controller(Class<T> screen, Intent intent) {
    // setup takes the activity through create, start and resume; the controller is recorded before
    // idling so that stopApp tears it down even if the idle throws.
    org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    screens.add(controller);
    idle();
    return controller;
  }

  protected static void idle() {
    // The main looper is paused under Robolectric, so posted UI updates and callbacks run only
    // when this call drains the queue.
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static void click(Activity a, int id) {
    View v = a.findViewById(id);
    // Fails with an assertion when the id is not in the current layout, rather than with a
    // NullPointerException at the click.
    assertNotNull(v);
    v.performClick();
    idle();
  }

  /**
   * Unlike click, this does not idle the looper; the text is read when a later click runs.
   */
  protected static void type(Activity a, int id, String text) {
    ((TextView) a.findViewById(id)).setText(text);
  }

  protected static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** The newest alert that isn't a progress dialog, or null. */
  protected static AlertDialog alert() {
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    // A ProgressDialog is also an AlertDialog, so it is filtered out here; a spinner that is still
    // showing then reads as no alert.
    return alert == null || alert instanceof android.app.ProgressDialog ? null : alert;
  }

  /** Waits until no progress dialog shows. */
  protected static void awaitIdle() {
    Harness.until(() -> {
      AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
      // The wait ends when the newest dialog is not a progress dialog (null included) or is a
      // progress dialog that is no longer showing.
      return !(latest instanceof android.app.ProgressDialog) || !latest.isShowing();
    });
  }

  protected static String alertMessage() {
    AlertDialog alert = alert();
    // Gives null when alert() finds no alert; otherwise the message comes from the dialog's
    // shadow.
    return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
  }

  /** Presses a button of the newest alert. */
  protected static void press(int which) {
    // Throws a NullPointerException when no non-progress alert exists, so callers must wait for
    // the alert first.
    alert().getButton(which).performClick();
    idle();
  }

  /** The screen the activity started last, or null. */
  protected static String started(Activity a) {
    Intent next = shadowOf(a).getNextStartedActivity();
    // getNextStartedActivity removes the intent it returns, so a second call sees the next started
    // screen. The regex strips everything up to the last dot; for example, ".gui.LoginScreen"
    // becomes "LoginScreen".
    return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
  }

  /**
   * Logs in to the stored panel from the login screen, as a user does; gives the intent of the
   * screen that follows (ManagementScreen).
   */
  protected Intent logIn(Zone stored, String pin) {
    com.evtetra.utc.gui.LoginScreen login = launch(com.evtetra.utc.gui.LoginScreen.class);
    ((android.widget.Spinner) login.findViewById(com.advisor.advanced.pro.R.id.spinnerPanelName))
        .setSelection(new ArrayList<>(AppState.panels.keySet()).indexOf(stored.zoneId));
    idle();
    type(login, com.advisor.advanced.pro.R.id.edtPin, pin);
    click(login, com.advisor.advanced.pro.R.id.btnLogin);
    // The login runs asynchronously. The wait peeks without removing the intent, and the
    // getNextStartedActivity call after it then takes the intent.
    Harness.until(() -> shadowOf(login).peekNextStartedActivity() != null);
    return shadowOf(login).getNextStartedActivity();
  }

  /** Waits for the activity to start a screen and gives its name. */
  protected static String awaitStarted(Activity a) {
    // Peeks so that started can still remove and name the intent.
    Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
    return started(a);
  }

  protected static Intent awaitStartedIntent(Activity a) {
    Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
    return shadowOf(a).getNextStartedActivity();
  }
}
