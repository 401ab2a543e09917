/*
 * End-to-end tests of ManagementScreen and its sections after a real login against the harness
 * panel. open stores a direct panel without a PIN and logs in with PIN 1234. It then launches the
 * management screen with the intent that login started and waits until all eight areas are
 * present. The helpers act through the screen: drawer picks navigation entries, cell finds an
 * area's grid cell by its tag, tapArea and armAllMenu call ArmFragment directly, and choose clicks
 * an entry of the newest list dialog. Each test changes the panel or the UI, then waits with
 * Harness.until for the other side to follow.
 */
package com.evtetra.utc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import com.advisor.advanced.pro.R;
import com.evtetra.utc.Harness;
import com.evtetra.utc.ScreenTest;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.model.PanelObject;
import com.evtetra.utc.model.Zone;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import standin.PanelStandIn;

/** The management screens after login: areas, arming, the event log, outputs and cameras. */
public class ManagementTest extends ScreenTest {
  /**
   * Set by open or by the recreate test; the outputs test reloads the stored panel by its zoneId.
   */
  private Zone home;
  private ManagementScreen screen;

  /** Logs in and waits until every area shows its state. */
  private ManagementScreen open() {
    home = store(harness.direct(), "");
    Intent management = logIn(home, "1234");
    screen = launch(ManagementScreen.class, management);
    // The eighth device being flagged is the condition waited for, along with the count reaching
    // eight.
    Harness.until(() -> AppState.devices.size() == 8 && AppState.devices.get(7).flagged);
    return screen;
  }

  private void drawer(int item) {
    NavigationView nav = screen.findViewById(R.id.management_navigation);
    // Runs the same handler that a tap on the drawer entry would run.
    nav.getMenu().performIdentifierAction(item, 0);
    idle();
  }

  private static PanelObject area(int id) {
    return AppState.findDevice(id);
  }

  /** The grid cell of an area, as the arm section tags it. */
  private View cell(int id) {
    ViewGroup table = screen.findViewById(R.id.TableLayout01);
    // The search starts at row 1, so row 0 of the table is never searched; each cell's tag is
    // compared with the area id.
    for (int r = 1; r < table.getChildCount(); r++) {
      ViewGroup row = (ViewGroup) table.getChildAt(r);
      for (int c = 0; c < row.getChildCount(); c++) {
        // Boxing the id and calling equals handles cells with a null tag and compares values
        // rather than references.
        if (Integer.valueOf(id).equals(row.getChildAt(c).getTag())) return row.getChildAt(c);
      }
    }
    return null;
  }

  private ArmFragment arm() {
    return (ArmFragment) screen.getSupportFragmentManager().findFragmentByTag("ArmFragment");
  }

  /** Chooses an entry of the list dialog shown last. */
  private static void choose(int position) {
    shadowOf(alert().getListView()).performItemClick(position);
    idle();
  }

  private void tapArea(int id) {
    // Passes the grid cell straight to the fragment's click handler instead of going through a
    // touch on the view.
    arm().onAreaClicked(cell(id));
    idle();
  }

  private void armAllMenu() {
    arm().onOptionsItemSelected(new RoboMenuItem(R.id.menu_arm_all));
    idle();
  }

  @Test
  public void areaGridShowsEachAreaAndFollowsWhatThePanelPushes() {
    open();
    assertEquals("House", area(1).name);
    assertTrue(area(1).readyToArm);
    assertNotNull(cell(8));
    // A zone opens at the panel: its change-of-state push refreshes the area.
    harness.panel.setZoneOpen(1, true);
    Harness.until(() -> !area(1).readyToArm);
    // The alarm is raised on zone 5, and the test expects it to show on area 2.
    harness.panel.alarm(5);
    Harness.until(() -> area(2).alarm);
    // An alarmed area's cell is expected to carry a background drawable.
    assertTrue(((ImageView) cell(2)).getBackground() != null);
  }

  @Test
  public void armAllSetsEveryAreaTheUserMaySet() {
    open();
    armAllMenu();
    // Entry 0 of the arm-all list; the loop then checks that all eight areas went to FULL at the
    // panel.
    choose(0);
    Harness.until(() -> harness.panel.areaMode(8) == PanelStandIn.FULL);
    for (int a = 1; a <= 8; a++) assertEquals(PanelStandIn.FULL, harness.panel.areaMode(a));
    Harness.until(() -> area(8).fullSet);
  }

  @Test
  public void oneAreaIsSetFullPartOrPartTwo() {
    open();
    int[] modes = {PanelStandIn.FULL, PanelStandIn.PART, PanelStandIn.PART2};
    // Each entry index matches its mode: area 1 takes entry 0 (FULL), area 2 takes entry 1 (PART)
    // and area 3 takes entry 2 (PART2).
    for (int mode = 0; mode < 3; mode++) {
      int area = mode + 1;
      tapArea(area);
      choose(mode);
      // A new area variable each pass keeps the value that the lambda captures effectively final.
      Harness.until(() -> harness.panel.areaMode(area) != PanelStandIn.UNSET);
      assertEquals(modes[mode], harness.panel.areaMode(area));
    }
    // Area 4 has not been touched yet, so it serves the refusal case below.
    assertEquals(PanelStandIn.UNSET, harness.panel.areaMode(4));
    // A session whose state the panel refuses still ends.
    harness.panel.refuse("statusCC.SESSION");
    tapArea(4);
    choose(0);
    // The refusal is lifted only after the progress dialog closes; the test then waits until the
    // panel reports no open sessions.
    awaitIdle();
    harness.panel.refuse(null);
    Harness.until(() -> harness.panel.openSessions() == 0);
  }

  @Test
  public void openZoneIsWarnedOfAndTheAreaSetWhenForced() {
    open();
    harness.panel.setZoneOpen(6, true);
    tapArea(2);
    choose(0);
    // The panel refuses while zone 6 is open; the warning offers to force the setting.
    Harness.until(() -> alert() != null && alert().getButton(DialogInterface.BUTTON_POSITIVE) != null
        && "Force it".contentEquals(alert().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
    assertEquals(PanelStandIn.UNSET, harness.panel.areaMode(2));
    assertTrue(alertMessage().contains("Zone active"));
    press(DialogInterface.BUTTON_POSITIVE);
    Harness.until(() -> harness.panel.areaMode(2) == PanelStandIn.FULL);
    // The forced arm is over: the next area asks again.
    harness.panel.setZoneOpen(7, true);
    tapArea(3);
    // A list dialog appears again instead of the force warning, so forcing applied to that one arm
    // only.
    assertTrue(alert().getListView() != null);
  }

  private ConfirmEventsDialog confirmDialog() {
    for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
      // Only a ConfirmEventsDialog whose view has been created is returned, so the list and
      // buttons below exist.
      if (f instanceof ConfirmEventsDialog && f.getView() != null) return (ConfirmEventsDialog) f;
    }
    return null;
  }

  @Test
  public void alarmIsConfirmedBeforeItsAreaDisarmsAndAllDisarm() {
    open();
    tapArea(1);
    choose(0);
    tapArea(2);
    choose(0);
    // Both areas are set before the alarm, so area 1 is both set and alarmed when it is tapped.
    Harness.until(() -> area(1).fullSet && area(2).fullSet);
    harness.panel.alarm(2);
    Harness.until(() -> area(1).alarm);
    tapArea(1);
    // Tapping the alarmed area shows an alert, and its positive button leads on to the confirm
    // list.
    press(DialogInterface.BUTTON_POSITIVE);
    // The panel keeps the area set until its alarm is confirmed: the alarm is listed to confirm.
    Harness.until(() -> confirmDialog() != null);
    ConfirmEventsDialog confirm = confirmDialog();
    ListView list = confirm.getView().findViewById(R.id.list_fsdialog);
    assertEquals(1, list.getAdapter().getCount());
    // The confirm button is clicked twice, and only after both clicks does the test wait for area
    // 1's alarm to clear.
    confirm.getView().findViewById(R.id.button_FSD_Confirm).performClick();
    confirm.getView().findViewById(R.id.button_FSD_Confirm).performClick();
    Harness.until(() -> !area(1).alarm);
    // The same menu entry is used again; with the areas set, it is expected to leave both areas 1
    // and 2 unset.
    armAllMenu();
    Harness.until(() -> harness.panel.areaMode(1) == PanelStandIn.UNSET && harness.panel.areaMode(2) == PanelStandIn.UNSET);
  }

  @Test
  public void outputsAreSwitchedRenamedAndRecoloured() {
    open();
    drawer(R.id.management_popup_homeauto);
    HomeAutomationFragment outputs = (HomeAutomationFragment) screen.getSupportFragmentManager()
        .findFragmentByTag("HomeAutomationFragment");
    // Opening the section shows this hint as an alert.
    assertEquals("Long-press a button to set its output, name and colour.", alertMessage());
    ViewGroup table = outputs.getView().findViewById(R.id.HATableLayout01);
    // The redraw after the outputs' states are read makes the cells long-clickable.
    Harness.until(() -> ((ViewGroup) table.getChildAt(0)).getChildAt(0).hasOnLongClickListeners());
    View first = ((ViewGroup) table.getChildAt(0)).getChildAt(0);
    // A short click on the first cell is expected to switch output 1 on at the panel.
    first.performClick();
    Harness.until(() -> harness.panel.output(1));
    first.performLongClick();
    idle();
    android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ((android.widget.EditText) edit.findViewById(R.id.triggerNameForm)).setText("Garage door");
    ((android.widget.EditText) edit.findViewById(R.id.triggerIdForm)).setText(" 3 ");
    edit.findViewById(R.id.button2).performClick();
    edit.findViewById(R.id.triggerEditFormOK).performClick();
    idle();
    Zone saved = com.evtetra.utc.core.PanelStore.loadPanels(screen.getContentResolver()).get(home.zoneId);
    // The stored alias line holds the id, the name and a third field of 2, separated by tabs and
    // ended by a newline.
    assertTrue(saved.alias.startsWith("3\tGarage door\t2\n"));
    // The output's state is read again before the cell is redrawn.
    awaitIdle();
  }

  @Test
  public void eventLogIsReadPageByPageFilteredDetailedAndItsPicturesShown() {
    open();
    // The size of the picture that the harness panel holds for 1, used later to check the bytes
    // that were shown.
    int size = harness.panel.picture(1);
    // Twelve alternating switches of output 1 add entries to the log, more than fit on the first
    // page of ten.
    for (int i = 0; i < 12; i++) com.evtetra.utc.areastatus.AreaStatus.setTriggerState(AppState.connection, 1, i % 2 == 0);
    // The panel's retry count is raised before the log is read; the read later in the test is
    // broken off once and must be tried again.
    AppState.currentPanel.retries = 10;
    drawer(R.id.management_popup_events);
    ListView log = screen.findViewById(R.id.list);
    // Ten entries, newest first, and the row that loads more.
    Harness.until(() -> log.getAdapter() != null && log.getAdapter().getCount() == 11);
    // Position 10 is the row that loads more; after it has been clicked the list holds 14 rows.
    shadowOf(log).performItemClick(10);
    Harness.until(() -> log.getAdapter().getCount() == 14);
    // Row 0 is the newest entry; clicking it shows its details as an alert.
    shadowOf(log).performItemClick(0);
    assertTrue(alertMessage().contains("Output"));
    EventLogFragment events = (EventLogFragment) screen.getSupportFragmentManager().findFragmentByTag("EventLogFragment");
    events.onOptionsItemSelected(new RoboMenuItem(R.id.menu_picture));
    idle();
    // The picture event and the row that loads more.
    assertEquals(2, log.getAdapter().getCount());
    events.onOptionsItemSelected(new RoboMenuItem(R.id.menu_all));
    idle();
    // The picture event's picture is read from the panel and shown, then saved; a read that
    // breaks off is tried again from the start.
    harness.panel.breakNextRead();
    // Position 12 of the unfiltered 14-row list is the picture event.
    shadowOf(log).performItemClick(12);
    Intent shown = awaitStartedIntent(screen);
    // The full picture reaches PictureView despite the broken read, since its length matches the
    // panel's picture.
    assertEquals(size, shown.getByteArrayExtra("picture").length);
    PictureView picture = launch(PictureView.class, shown);
    // The storage permission is granted before the save, so the save goes ahead to its
    // confirmation.
    shadowOf(picture.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    click(picture, R.id.btnSavePicture);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("The picture was saved.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void camerasArePicturedAndThePicturesShownAndSaved() {
    open();
    drawer(R.id.management_popup_pircam);
    ViewGroup cameras = screen.findViewById(R.id.camerasView);
    // The section shows two cameras; the second one is named Garden.
    Harness.until(() -> cameras.getChildCount() == 2);
    cameras.getChildAt(1).performClick();
    Intent garden = shadowOf(screen).getNextStartedActivity();
    assertEquals("Garden", garden.getStringExtra("CameraName"));
    PircamImageScreen pictures = launch(PircamImageScreen.class, garden);
    ViewGroup list = pictures.findViewById(R.id.chunkView);
    // One picture is listed at first; taking a picture adds a second, and the panel then counts
    // two for camera 2.
    Harness.until(() -> list.getChildCount() == 1);
    list.getChildAt(0).performClick();
    Harness.until(() -> ((ImageView) pictures.findViewById(R.id.imageView1)).getDrawable() != null);
    click(pictures, R.id.btnTakePicture);
    Harness.until(() -> list.getChildCount() == 2);
    assertEquals(2, harness.panel.pictureCount(2));
    awaitIdle();
    shadowOf(pictures.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    click(pictures, R.id.btnSavePicture);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("The picture was saved.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void recreatedScreenKeepsOneSection() {
    // Uses controller instead of open, because recreate needs the controller itself.
    home = store(harness.direct(), "");
    org.robolectric.android.controller.ActivityController<ManagementScreen> management =
        controller(ManagementScreen.class, logIn(home, "1234"));
    Harness.until(() -> AppState.devices.size() == 8 && AppState.devices.get(7).flagged);
    management.recreate();
    idle();
    // After recreate, exactly one fragment is in the manager, so the restored section is not
    // doubled by a new one.
    assertEquals(1, management.get().getSupportFragmentManager().getFragments().size());
  }

  @Test
  public void drawerOpensEachSectionAndScreenAndLogsOut() {
    open();
    drawer(R.id.management_popup_events);
    assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("EventLogFragment"));
    // The areas are read again for the arm section; rights withdrawn meanwhile are told.
    harness.panel.refuse("get.privileges");
    drawer(R.id.management_popup_arm);
    assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ArmFragment"));
    Harness.until(() -> "You have no rights to any area.".equals(alertMessage()));
    harness.panel.refuse(null);
    drawer(R.id.management_popup_settings);
    // Each drawer entry is checked by the short name of the screen it starts; logout also leaves
    // the session Disconnected.
    assertEquals("SettingsScreen", started(screen));
    drawer(R.id.managment_popup_help);
    assertEquals("Help", started(screen));
    drawer(R.id.management_popup_about);
    assertEquals("About", started(screen));
    drawer(R.id.management_popup_logout);
    assertEquals("LoginScreen", started(screen));
    assertEquals(AppState.ConnectionState.Disconnected, AppState.connectionState);
  }
}
