/*
 * Tests push notifications for an UltraSync panel against the harness's notification server.
 * openNotifications stores the panel with the given PIN and makes it current. It then opens
 * Settings, clicks the Notifications entry, launches the screen that entry starts and waits until
 * no progress dialog shows. The assertions compare what the screen and AppState.currentPanel show
 * with the categories the server holds. The server keys those categories by the panel's serial and
 * this install's key.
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
import android.widget.CheckBox;
import android.widget.ListView;
import com.advisor.advanced.pro.R;
import com.evtetra.utc.Harness;
import com.evtetra.utc.ScreenTest;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.model.Zone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push notifications of an UltraSync panel, set up from Settings against the server stand-in. */
public class NotificationsTest extends ScreenTest {
  private Zone panel;

  /** Settings, then Notifications, as a user goes; waits for the screen to settle. */
  private NotificationsScreen openNotifications(String pin) {
    panel = store(harness.ultraSync("00000000"), pin);
    // Made current because Settings and Notifications both work on AppState.currentPanel.
    AppState.currentPanel = panel;
    SettingsScreen settings = launch(SettingsScreen.class);
    ListView list = settings.findViewById(R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // The entry is found by its label, so changes to the list's order do not break the lookup.
      if ("Notifications".equals(list.getAdapter().getItem(i))) shadowOf(list).performItemClick(i);
    }
    Intent next = shadowOf(settings).getNextStartedActivity();
    assertEquals(NotificationsScreen.class.getName(), next.getComponent().getClassName());
    NotificationsScreen screen = launch(NotificationsScreen.class, next);
    awaitIdle();
    return screen;
  }

  private String install() {
    // The same key that the app gets from AppUtils, used with the serial to look up this install's
    // registration on the server.
    return AppUtils.getUniqueKey(RuntimeEnvironment.getApplication());
  }

  @Test
  public void deviceIsRegisteredAndTheCurrentCategoriesFetched() {
    NotificationsScreen screen = openNotifications("1234");
    // After registration the server holds seven categories, all of them on.
    assertEquals("1111111", harness.notifications.categories(harness.panel.serial(), install()));
    Harness.until(() -> ((CheckBox) screen.findViewById(R.id.chb_receive_notif)).isChecked());
    assertTrue(AppState.currentPanel.enabled);
    assertEquals("1111111", AppState.currentPanel.notificationEvents);
  }

  @Test
  public void changedCategoriesAreSaved() {
    NotificationsScreen screen = openNotifications("1234");
    Harness.until(() -> screen.findViewById(R.id.btnSelectCtg).isEnabled());
    click(screen, R.id.btnSelectCtg);
    ListView choices = alert().getListView();
    // Clicking item 0 switches off the first category, so after saving the server holds 0111111.
    shadowOf(choices).performItemClick(0);
    press(DialogInterface.BUTTON_POSITIVE);
    click(screen, R.id.btnSave);
    Harness.until(() -> "0111111".equals(harness.notifications.categories(harness.panel.serial(), install())));
    awaitIdle();
    assertEquals("The notification settings were saved.", alertMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    // Confirming the saved message closes the screen.
    assertTrue(screen.isFinishing());
  }

  @Test
  public void notificationsAreDisabled() {
    NotificationsScreen screen = openNotifications("1234");
    Harness.until(() -> ((CheckBox) screen.findViewById(R.id.chb_receive_notif)).isChecked());
    ((CheckBox) screen.findViewById(R.id.chb_receive_notif)).setChecked(false);
    click(screen, R.id.btnSave);
    Harness.until(screen::isFinishing);
    // Saving with notifications off removes the registration, so the server has no categories for
    // this serial and install.
    assertNull(harness.notifications.categories(harness.panel.serial(), install()));
    assertFalse(AppState.currentPanel.enabled);
  }

  @Test
  public void serverErrorsAreShownWithTheirMessage() {
    // The panel does not know user 9999: the server refuses the registration.
    NotificationsScreen screen = openNotifications("9999");
    Harness.until(() -> screen.findViewById(R.id.tvInfo).isShown());
    assertEquals("Wrong PIN or serial number", text(screen, R.id.tvInfo));
    // Without the panel's password no web key is had, and the user is told.
    AppState.currentPanel.description = "wrong";
    launch(NotificationsScreen.class, new Intent(RuntimeEnvironment.getApplication(), NotificationsScreen.class));
    Harness.until(() -> "Could not connect to UltraSync".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void removingAnUltraSyncPanelUnregistersIt() {
    openNotifications("1234");
    assertNotNull(harness.notifications.categories(harness.panel.serial(), install()));
    LoginScreen login = launch(LoginScreen.class);
    click(login, R.id.btnRemovePanel);
    press(DialogInterface.BUTTON_POSITIVE);
    // The panel is removed from the login screen and confirmed; the unregistration finishes
    // asynchronously, so the test waits for the server to drop it and then checks that the panel
    // list is empty.
    Harness.until(() -> harness.notifications.categories(harness.panel.serial(), install()) == null);
    assertTrue(AppState.panels.isEmpty());
  }
}
