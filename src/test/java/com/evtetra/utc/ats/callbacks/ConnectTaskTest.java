/*
 * Integration tests of ConnectTask against the harness panel, reached over a direct, Safetel or
 * UltraSync link. Each test starts a harness with its panel settings. connect runs the task on a
 * fresh BaseActivity host until it ends and returns the text of any non-progress alert. The
 * assertions then read the static AppState that the task fills: the connection state, the
 * connection and the device list. The tests cover logins, refusals and their messages, the model
 * and firmware checks, area and zone-name reads after login, and the session ending when the
 * keep-alive fails.
 */
package com.evtetra.utc.ats.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.evtetra.utc.Harness;
import com.evtetra.utc.areastatus.AreaStatus;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.gui.BaseActivity;
import com.evtetra.utc.gui.ManagementScreen;
import com.evtetra.utc.model.Zone;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Connecting and logging in as ConnectTask joins the link, the codec and the drivers. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTaskTest {
  /**
   * Started by each test and closed in stop; the null check lets stop run even when a test fails
   * before a harness exists.
   */
  private Harness harness;
  private BaseActivity host;

  @After
  public void stop() throws Exception {
    if (harness != null) harness.close();
  }

  /** Runs ConnectTask to its end; returns the message of the alert it showed, or null. */
  private String connect(Zone zone, String pin, String... panelSettings) throws Exception {
    // Starts a harness only when the test has none yet, so a harness the test started with its own
    // settings takes precedence over panelSettings.
    if (harness == null) harness = Harness.start(panelSettings);
    // A new host for each connect call, so assertLoggedIn sees only the intent started by this
    // run.
    host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    AppState.currentPanel = zone;
    ConnectTask task = new ConnectTask(host, zone, pin);
    task.execute();
    // Blocks until the task has finished, so the alert and AppState below reflect its outcome.
    Harness.await(task);
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    // Null means no alert, or only a progress dialog, remained; the tests read that as a login
    // without errors.
    return alert == null || alert instanceof android.app.ProgressDialog ? null : shadowOf(alert).getMessage().toString();
  }

  private void assertLoggedIn() {
    assertEquals(AppState.ConnectionState.LoggedIn, AppState.connectionState);
    assertEquals(ManagementScreen.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    assertEquals("House", AppState.devices.get(0).name);
    // The default panel has eight areas, the first named House, so these checks show that the area
    // list was read as part of the login.
    assertEquals(8, AppState.devices.size());
  }

  @Test
  public void logsInDirectly() throws Exception {
    harness = Harness.start();
    assertNull(connect(harness.direct(), "1234"));
    assertLoggedIn();
  }

  @Test
  public void logsInThroughTheSafetelRelayWithTheLinkEncrypted() throws Exception {
    harness = Harness.start("panel.encmode=1");
    assertNull(connect(harness.safetel("installer", "secret", "4711"), "1234"));
    assertLoggedIn();
  }

  @Test
  public void logsInThroughTheUltraSyncRelay() throws Exception {
    harness = Harness.start();
    assertNull(connect(harness.ultraSync("00000000"), "1234"));
    assertLoggedIn();
  }

  @Test
  public void refusalsReachTheUserWithTheirReason() throws Exception {
    harness = Harness.start();
    host = null;
    // Every call reuses the same harness. PIN 9999 fails the login, PIN 4321 logs in but has no
    // rights to any area, and the UltraSync error is matched only by substring.
    assertEquals("Can't log in to the panel. Check the PIN code.", connect(harness.direct(), "9999"));
    assertEquals("You have no rights to any area.", connect(harness.direct(), "4321"));
    assertTrue(connect(harness.ultraSync("wrong"), "1234").contains("wrong password"));
    // After the last refusal, no session remains and the state is Disconnected.
    assertEquals(AppState.ConnectionState.Disconnected, AppState.connectionState);
  }

  @Test
  public void unsupportedModelAndFirmwareAreRefused() throws Exception {
    harness = Harness.start("panel.model=ATS9000");
    assertEquals("Model ATS9000 is unsupported.", connect(harness.direct(), "1234"));
    // The panel's settings are fixed when the harness starts, so the harness is closed and
    // restarted to change the firmware.
    harness.close();
    harness = Harness.start("panel.firmware=X.20.MR");
    assertEquals("The panel's firmware is not supported: X.20.MR", connect(harness.direct(), "1234"));
  }

  @Test
  public void batchDriverReadsTheAreasOfAnAts4500InAggregates() throws Exception {
    harness = Harness.start("panel.model=ATS4500");
    assertNull(connect(harness.direct(), "1234"));
    PanelConnection panel = AppState.connection;
    List<Integer> areas = panel.getAreaProvider().listAreaIds(panel);
    // An ATS4500 gives 16 areas here; the raw states map is keyed by area id, and area 16 is
    // expected to read as unset.
    assertEquals(16, areas.size());
    HashMap<Integer, app.core.Device> states = panel.getAreaProvider().fetchRawStates(panel, areas);
    assertEquals(16, states.size());
    assertEquals(Boolean.TRUE, states.get(16).getValue("AREV_UNSET", 0, Boolean.class));
  }

  @Test
  public void zoneNamesAreLoadedInBlocksOfSixteen() throws Exception {
    harness = Harness.start();
    assertNull(connect(harness.direct(), "1234"));
    // Zone 16 is opened only after login, so its state and name are read by the getAreaStates call
    // below rather than during connect.
    harness.panel.setZoneOpen(16, true);
    // Zone 16 is the last of the block 1-16; its name comes with the zone's state.
    HashMap<Integer, com.evtetra.utc.model.ObjectStatus> states =
        AreaStatus.getAreaStates(AppState.connection, Arrays.asList(4));
    assertEquals("Zone 16", states.get(4).events.get(0).objectName);
    // Zone 1 was never touched, but its name was still loaded, because it belongs to the same
    // block as zone 16.
    assertEquals("Front door", AppState.zoneNames.get(1));
  }

  @Test
  public void aLostLinkEndsTheSessionOnceTheKeepAliveFails() throws Exception {
    harness = Harness.start();
    assertNull(connect(harness.direct(), "1234"));
    PanelConnection panel = AppState.connection;
    ((com.evtetra.utc.ats.connection.AtsClient) panel).runPing();
    harness.panel.close();
    // A ping every 10 s, each waited for 2 s and tried 6 times.
    Harness.until(() -> AppState.connection == null, 60);
    assertEquals(AppState.ConnectionState.Disconnected, AppState.connectionState);
    // The test's own reference to the connection is closed as well.
    panel.close();
  }
}
