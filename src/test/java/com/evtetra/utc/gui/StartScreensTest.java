/*
 * Robolectric tests that drive the app's start-up screens against the harness's direct, Safetel
 * and UltraSync panels. They use the inherited ScreenTest helpers and check the next started
 * activity, the newest alert's message and the static AppState. AppState is shared by every step:
 * currentPanel, panels, connection and connectionState are set by one screen and read by the next.
 * So a test that adds or logs in to a second panel must first reset the connection state, as
 * setUpNextPanel and endSession do. The private helpers walk the wizard, select a stored panel on
 * the login screen, find a dialog's number picker, click a settings entry by its label, and fake
 * the app leaving or returning to the foreground.
 */
package com.evtetra.utc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;
import com.advisor.advanced.pro.R;
import com.brivono.SetupScreenWizard;
import com.evtetra.utc.Harness;
import com.evtetra.utc.ScreenTest;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.SharedPrefs;
import com.evtetra.utc.model.Zone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Starting the app, the wizard, login, the panel list, EULA, settings, help and routing. */
public class StartScreensTest extends ScreenTest {

  /** Walks the wizard's three pages for the channel at the spinner position; returns the wizard. */
  private SetupScreenWizard addPanel(String name, int channel, String... pageTwo) {
    SetupScreenWizard wizard = launch(SetupScreenWizard.class);
    type(wizard, R.id.tvControlPanelName, name);
    ((Spinner) wizard.findViewById(R.id.communicationChannel)).setSelection(channel);
    click(wizard, R.id.btn_next);
    for (int i = 0; i < pageTwo.length; i += 2) type(wizard, Integer.parseInt(pageTwo[i]), pageTwo[i + 1]);
    click(wizard, R.id.btn_next);
    // The third page always gets PIN 1234, the same PIN the logIn calls below use.
    type(wizard, R.id.tvPIN, "1234");
    click(wizard, R.id.btn_next);
    return wizard;
  }

  @Test
  public void firstRunOpensTheWizardAndLaterRunsTheLogin() {
    SetupScreenWizard first = launch(SetupScreenWizard.class);
    // With no panel stored, the wizard starts no other activity and shows its name field; once a
    // panel is stored, launching the wizard forwards to LoginScreen.
    assertNull(started(first));
    assertNotNull(first.findViewById(R.id.tvControlPanelName));
    store(harness.direct(), "");
    assertEquals("LoginScreen", started(launch(SetupScreenWizard.class)));
  }

  private void setUpNextPanel() {
    // The panel added before is still logged in, so the state is reset to Disconnected before
    // LoginScreen is launched; its Setup Next button must then open the wizard for a further
    // panel.
    AppState.connectionState = AppState.ConnectionState.Disconnected;
    LoginScreen login = launch(LoginScreen.class);
    click(login, R.id.btnSetupNext);
    assertEquals("SetupScreenWizard", started(login));
  }

  @Test
  public void wizardChecksEachPageAndStoresEachKindOfPanel() {
    SetupScreenWizard wizard = launch(SetupScreenWizard.class);
    // Next on an empty first page stops at the name check.
    click(wizard, R.id.btn_next);
    assertEquals("Enter the panel's name", alertMessage());

    // Direct IP: the panel is stored with the direct installer password and logged in to.
    SetupScreenWizard direct = addPanel("Home", 1, "" + R.id.tvControlPanelHost, "127.0.0.1",
        "" + R.id.tvControlPort, "" + harness.panel.port());
    assertEquals("ManagementScreen", awaitStarted(direct));
    Zone home = AppState.currentPanel;
    // The wizard keeps the channel's name in shortName and the direct installer password in
    // description, and leaves icon empty.
    assertEquals("Direct", home.shortName);
    assertEquals("", home.icon);
    assertEquals(Harness.KEY, home.description);

    // Safetel: server, port, login, password and panel id are kept in the panel.
    setUpNextPanel();
    addPanel("Office", 2, "" + R.id.tvSafetelServerName, "127.0.0.1", "" + R.id.tvSafetelPort,
        "" + harness.safetel.port(), "" + R.id.tvSafetelLogin, "installer", "" + R.id.tvSafetelPassword, "secret",
        "" + R.id.tvSafetelPanelID, "4711");
    // Here the test waits on the resulting state instead of on a started activity: the current
    // panel must be Office and logged in.
    Harness.until(() -> "Office".equals(AppState.currentPanel.labelText)
        && AppState.connectionState == AppState.ConnectionState.LoggedIn);
    // The Safetel login is kept in the group field and the panel id in the color field.
    assertEquals("installer", AppState.currentPanel.group);
    assertEquals("4711", AppState.currentPanel.color);

    // UltraSync: serial and password; the password page says what is missing; the EULA comes first.
    setUpNextPanel();
    // This run leaves the channel spinner at its default position, and the panel is stored with
    // shortName UltraSync.
    SetupScreenWizard cloud = launch(SetupScreenWizard.class);
    type(cloud, R.id.tvControlPanelName, "Cottage");
    click(cloud, R.id.btn_next);
    // On the UltraSync page the host field takes the serial and the port field takes the password.
    // An empty password is refused with its own message.
    type(cloud, R.id.tvControlPanelHost, harness.panel.serial());
    type(cloud, R.id.tvControlPort, "");
    click(cloud, R.id.btn_next);
    assertEquals("Enter the password", alertMessage());
    // The same password the harness's UltraSync panel is built with in the tests below.
    type(cloud, R.id.tvControlPort, "00000000");
    click(cloud, R.id.btn_next);
    type(cloud, R.id.tvPIN, "1234");
    click(cloud, R.id.btn_next);
    // The EULA has not been accepted in this run, so finishing the wizard opens EulaScreen rather
    // than the management screen.
    assertEquals("EulaScreen", started(cloud));
    assertEquals("UltraSync", AppState.currentPanel.shortName);
    // Home, Office and Cottage.
    assertEquals(3, AppState.panels.size());
  }

  private LoginScreen loginScreen(Zone stored) {
    // The spinner's position is the index of the panel's zoneId in AppState.panels' key order, so
    // the login spinner must list the panels in that same order. idle() lets the selection be
    // handled before the caller types or clicks.
    LoginScreen login = launch(LoginScreen.class);
    ((Spinner) login.findViewById(R.id.spinnerPanelName)).setSelection(
        new java.util.ArrayList<>(AppState.panels.keySet()).indexOf(stored.zoneId));
    idle();
    return login;
  }

  private static void endSession() {
    // The open connection is closed and cleared before the next logIn, so each channel is tested
    // from a fresh, disconnected session.
    AppState.connection.close();
    AppState.connection = null;
    AppState.connectionState = AppState.ConnectionState.Disconnected;
  }

  @Test
  public void logsInDirectlyThroughSafetelAndThroughUltraSyncOnceTheEulaIsAccepted() {
    // logIn returns the intent of the activity started next; only its target class is compared.
    assertEquals(ManagementScreen.class.getName(), logIn(store(harness.direct(), ""), "1234").getComponent().getClassName());
    endSession();
    Zone office = store(harness.safetel("installer", "secret", "4711"), "");
    assertEquals(ManagementScreen.class.getName(), logIn(office, "1234").getComponent().getClassName());
    endSession();
    Intent eula = logIn(store(harness.ultraSync("00000000"), ""), "1234");
    assertEquals(EulaScreen.class.getName(), eula.getComponent().getClassName());
    // The EULA screen is launched with the very intent the login produced. Accepting it must both
    // continue to ManagementScreen and record the acceptance.
    EulaScreen screen = launch(EulaScreen.class, eula);
    click(screen, R.id.btnAccept);
    assertEquals("ManagementScreen", awaitStarted(screen));
    assertTrue(SharedPrefs.isEulaAccepted(screen));
  }

  @Test
  public void wrongPinAndUnreachableHostGiveTheirMessages() {
    LoginScreen login = loginScreen(store(harness.direct(), ""));
    // With no PIN typed, the login stops before any connection and asks for the PIN.
    click(login, R.id.btnLogin);
    assertEquals("Enter the PIN code", alertMessage());
    // 9999 is not the harness panel's PIN 1234, so the panel refuses the login and the message
    // appears only after the attempt, hence the wait.
    type(login, R.id.edtPin, "9999");
    click(login, R.id.btnLogin);
    Harness.until(() -> "Can't log in to the panel. Check the PIN code.".equals(alertMessage()));
    Zone nowhere = harness.direct();
    // The code field holds the host. The .invalid top-level domain is reserved and never resolves,
    // so the lookup fails.
    nowhere.code = "no-such-host.invalid";
    LoginScreen again = loginScreen(store(nowhere, ""));
    type(again, R.id.edtPin, "1234");
    click(again, R.id.btnLogin);
    Harness.until(() -> "The panel's address can't be resolved.".equals(alertMessage()));
  }

  @Test
  public void removingTheLastPanelReturnsToTheWizard() {
    store(harness.direct(), "");
    Zone second = store(harness.safetel("installer", "secret", "4711"), "");
    LoginScreen login = loginScreen(second);
    // The Safetel panel, stored second, is selected. Confirming removes it and leaves the direct
    // panel; removing that last one sends the login screen back to the wizard.
    click(login, R.id.btnRemovePanel);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, AppState.panels.size());
    assertFalse(AppState.panels.containsKey(second.zoneId));
    click(login, R.id.btnRemovePanel);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("SetupScreenWizard", started(login));
  }

  @Test
  public void eulaIsAcceptedOrDeclined() {
    AppState.currentPanel = store(harness.ultraSync("00000000"), "1234");
    AppState.currentPanel.defaultName = "1234";
    EulaScreen screen = launch(EulaScreen.class);
    // The EULA page is the English asset.
    assertEquals("file:///android_asset/eula/en/eula.html", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    // Declining records nothing and closes the screen.
    click(screen, R.id.btnDecline);
    assertFalse(SharedPrefs.isEulaAccepted(screen));
    assertTrue(screen.isFinishing());
    EulaScreen again = launch(EulaScreen.class);
    click(again, R.id.btnAccept);
    assertEquals("ManagementScreen", awaitStarted(again));
    // Once accepted, the screen only offers the way back.
    EulaScreen later = launch(EulaScreen.class);
    assertFalse(later.findViewById(R.id.btnAccept).isShown());
    assertTrue(later.findViewById(R.id.btnBack).isShown());
  }

  /** The number picker of the newest dialog. */
  private static android.widget.NumberPicker picker() {
    // The search goes breadth-first through the newest dialog's view tree and returns the first
    // NumberPicker found. It returns null when the dialog has none, and the callers below would
    // then fail on the null. Each call searches again, so the three calls at the event-log step
    // all reach the same picker.
    java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
    views.add(alert().getWindow().getDecorView());
    while (!views.isEmpty()) {
      android.view.View v = views.poll();
      if (v instanceof android.widget.NumberPicker) return (android.widget.NumberPicker) v;
      if (v instanceof android.view.ViewGroup) {
        for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
      }
    }
    return null;
  }

  private static void chooseSetting(SettingsScreen settings, String label) {
    android.widget.ListView list = settings.findViewById(R.id.list);
    // Each adapter item is compared with the label as a string. Every matching item is clicked,
    // and none is clicked when nothing matches. idle() then lets the resulting dialog appear.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (label.equals(list.getAdapter().getItem(i))) shadowOf(list).performItemClick(i);
    }
    idle();
  }

  @Test
  public void settingsChangeTheLanguageKeepAliveTimeAndEventCount() {
    // Without a current panel only the language is offered.
    AppState.currentPanel = null;
    android.widget.ListView languageOnly = launch(SettingsScreen.class).findViewById(R.id.list);
    // With no current panel, the list has the language entry alone.
    assertEquals(1, languageOnly.getAdapter().getCount());
    AppState.currentPanel = store(harness.direct(), "");
    SettingsScreen settings = launch(SettingsScreen.class);
    chooseSetting(settings, "Language");
    // Position 2 of the language list is the one asserted below to store lng as de and to switch
    // the default locale.
    shadowOf(alert().getListView()).performItemClick(2);
    idle();
    assertEquals("de", SharedPrefs.getString(settings, "lng"));
    assertEquals("de", java.util.Locale.getDefault().getLanguage());
    // The next entries are found by their English labels, so lng is set back to en first.
    SharedPrefs.saveString(settings, "lng", "en");

    chooseSetting(settings, "Connection");
    // Picking 5 here is asserted below to store timeout 300.
    picker().setValue(5);
    press(DialogInterface.BUTTON_POSITIVE);
    // The event-count picker runs from 10 to 50; the chosen 30 is stored in the panel's retries
    // field.
    chooseSetting(settings, "Event log");
    assertEquals(10, picker().getMinValue());
    assertEquals(50, picker().getMaxValue());
    picker().setValue(30);
    press(DialogInterface.BUTTON_POSITIVE);
    // The values are read back through PanelStore rather than AppState, so the assertions check
    // what was persisted.
    Zone saved = com.evtetra.utc.core.PanelStore.loadPanels(settings.getContentResolver()).get(AppState.currentPanel.zoneId);
    assertEquals(300, saved.timeout);
    assertEquals(30, saved.retries);
  }

  @Test
  public void storedPanelIsEditedAndKeepsItsNotificationRegistration() {
    Zone z = harness.direct();
    int id = com.evtetra.utc.core.PanelStore.savePanel(RuntimeEnvironment.getApplication().getContentResolver(), -1,
        "Home", "Direct", z.code, z.zoneType, "", "", "", z.description, "", 0, 60, null, 20, 0, 1);
    // Reloading the panels makes the current panel the stored instance, which ControlPanel then
    // edits.
    AppState.panels = com.evtetra.utc.core.PanelStore.loadPanels(RuntimeEnvironment.getApplication().getContentResolver());
    AppState.currentPanel = AppState.panels.get(id);
    ControlPanel edit = launch(ControlPanel.class);
    assertEquals("Home", text(edit, R.id.tvControlPanelName));
    // An installer password that is not 24 characters long is refused with the message below;
    // Harness.KEY passes the same check.
    type(edit, R.id.tvInstalatorPassword, "too short");
    click(edit, R.id.btnSaveSettings);
    assertEquals("Installer password (24 characters)", alertMessage());
    type(edit, R.id.tvInstalatorPassword, Harness.KEY);
    type(edit, R.id.tvControlPanelName, "Holiday home");
    click(edit, R.id.btnSaveSettings);
    assertTrue(edit.isFinishing());
    Zone saved = com.evtetra.utc.core.PanelStore.loadPanels(edit.getContentResolver()).get(id);
    assertEquals("Holiday home", saved.labelText);
    assertTrue(saved.enabled);
  }

  @Test
  public void helpAndAboutShowThePagesOfTheChosenLanguage() {
    // An explicit language picks its own help folder; auto takes the folder of the default locale.
    SharedPrefs.saveString(RuntimeEnvironment.getApplication(), "lng", "it");
    assertEquals("file:///android_asset/help/it/home.htm",
        shadowOf((WebView) launch(Help.class).findViewById(R.id.webView1)).getLastLoadedUrl());
    // "auto" follows the device's language.
    SharedPrefs.saveString(RuntimeEnvironment.getApplication(), "lng", "auto");
    // Locale.setDefault changes the default for the whole JVM, not just this screen.
    java.util.Locale.setDefault(java.util.Locale.GERMAN);
    assertEquals("file:///android_asset/help/de/about.htm",
        shadowOf((WebView) launch(About.class).findViewById(R.id.webView1)).getLastLoadedUrl());
  }

  @Test
  public void routerOpensTheNotifiedPanelOrTheStart() {
    Intent notified = new Intent(RuntimeEnvironment.getApplication(), RouterActivity.class)
        .putExtra("address", "127.0.0.1").putExtra("gotoevents", true);
    // Without a logged-in panel, the router opens the wizard and passes the notified address on.
    RouterActivity router = launch(RouterActivity.class, notified);
    Intent next = shadowOf(router).getNextStartedActivity();
    assertEquals(SetupScreenWizard.class.getName(), next.getComponent().getClassName());
    assertEquals("127.0.0.1", next.getStringExtra("address"));
    // Once logged in with a current panel, the same notification leads to ManagementScreen and
    // carries the gotoevents flag through.
    AppState.connectionState = AppState.ConnectionState.LoggedIn;
    AppState.currentPanel = harness.direct();
    next = shadowOf(launch(RouterActivity.class, notified)).getNextStartedActivity();
    assertEquals(ManagementScreen.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("gotoevents", false));
    assertTrue(router.isFinishing());
  }

  private static void toBackground(boolean background) {
    // The test fakes the app going to the background by making the only running task's top
    // activity belong to another package. Passing false puts the app's own package back on top.
    android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
    task.topActivity = new android.content.ComponentName(background ? "other.app" : "com.advisor.advanced.pro", "Top");
    android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(android.content.Context.ACTIVITY_SERVICE);
    shadowOf(am).setTasks(java.util.Collections.singletonList(task));
  }

  @Test
  public void backgroundTimeoutEndsTheSessionAndReconnectStartsAnother() {
    Zone home = store(harness.direct(), "");
    // A timeout of 1 keeps the background countdown short.
    home.timeout = 1;
    Intent management = logIn(home, "1234");
    AppState.currentPanel.timeout = 1;
    org.robolectric.android.controller.ActivityController<ManagementScreen> screen =
        controller(ManagementScreen.class, management);
    // The session must be fully up, with devices loaded and the first one flagged, before the app
    // is sent to the background.
    Harness.until(() -> !AppState.devices.isEmpty() && AppState.devices.get(0).flagged);
    toBackground(true);
    Harness.until(() -> AppState.connectionState == AppState.ConnectionState.Disconnected);
    toBackground(false);
    // Pause and resume stand for returning to the foreground after the session has ended.
    screen.pause().resume();
    idle();
    // Any action now offers to reconnect, with the PIN typed at login.
    android.support.design.widget.NavigationView drawer = screen.get().findViewById(R.id.management_navigation);
    drawer.getMenu().performIdentifierAction(R.id.management_popup_events, 0);
    idle();
    assertEquals("The panel is not connected; the operation is not available.", alertMessage());
    // The negative button of the not-connected alert is the one that reconnects, using the PIN
    // from the login, as the wait for LoggedIn shows.
    press(DialogInterface.BUTTON_NEGATIVE);
    Harness.until(() -> AppState.connectionState == AppState.ConnectionState.LoggedIn);
    awaitStarted(screen.get());

    // On the event log, opened from a notification, the countdown leads back to the login.
    management.putExtra("gotoevents", true);
    org.robolectric.android.controller.ActivityController<ManagementScreen> events =
        controller(ManagementScreen.class, management);
    toBackground(true);
    Harness.until(() -> AppState.connectionState == AppState.ConnectionState.Disconnected);
    toBackground(false);
    events.pause().resume();
    assertEquals("LoginScreen", awaitStarted(events.get()));
  }
}
