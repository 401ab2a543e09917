package com.evtetra.utc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.model.Zone;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import standin.NotificationServerStandIn;
import standin.PanelStandIn;
import standin.SafetelRelayStandIn;
import standin.UltraSyncRelayStandIn;

/** The stand-ins on free ports of this machine, and panels of each kind that reach them. */
public final class Harness implements Closeable {
  public static final String KEY = "000000000000000000000000";
  public final PanelStandIn panel;
  public final SafetelRelayStandIn safetel;
  public final UltraSyncRelayStandIn ultraSync;
  public final NotificationServerStandIn notifications;

  private Harness(Properties settings) throws Exception {
    // Forced to 0 whatever the caller passed; the port actually used is read back through
    // panel.port().
    settings.setProperty("panel.port", "0");
    panel = PanelStandIn.start(settings);
    // The relay takes a fixed login and maps panel id 4711 to the panel's address; the keystore
    // path is relative to the working directory.
    safetel = new SafetelRelayStandIn(0, "installer", "secret",
        Collections.singletonMap("4711", new InetSocketAddress("127.0.0.1", panel.port())),
        "stubs/servers/tls/relay.p12");
    ultraSync = new UltraSyncRelayStandIn(0, Collections.singletonMap(panel.serial(), panel));
    // These properties are JVM-wide, set here and not cleared in close().
    System.setProperty("ultrasync.relay", "127.0.0.1");
    notifications = new NotificationServerStandIn(0, Collections.singletonMap(panel.serial(), panel));
    System.setProperty("ultraconnect.server", notifications.url());
    // This state is static, so it is reset to keep a previous test's connection from being reused.
    AppState.connectionState = AppState.ConnectionState.Disconnected;
    AppState.connection = null;
  }

  /** Panel settings as name=value pairs. */
  public static Harness start(String... settings) throws Exception {
    Properties p = new Properties();
    // Splits at the first '=', so values may contain '='; a setting without '=' throws.
    for (String s : settings) p.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    return new Harness(p);
  }

  public Zone direct() {
    return zone("Direct", "127.0.0.1", panel.port(), KEY);
  }

  public Zone safetel(String login, String password, String panelId) {
    // The Safetel login, password and panel id travel in the group, icon and color fields.
    Zone z = zone("Safetel", "127.0.0.1", safetel.port(), KEY);
    z.group = login;
    z.icon = password;
    z.color = panelId;
    return z;
  }

  public Zone ultraSync(String password) {
    // UltraSync zones address the panel by its serial and carry the password in the key field.
    return zone("UltraSync", panel.serial(), ultraSync.port(), password);
  }

  private static Zone zone(String kind, String address, int port, String key) {
    Zone z = new Zone();
    z.labelText = kind + " panel";
    z.shortName = kind;
    z.code = address;
    // code holds the address, zoneType the port and description the key.
    z.zoneType = port;
    z.description = key;
    // The other text fields are set to empty rather than left null.
    z.localName = "";
    z.defaultName = "";
    z.group = "";
    z.icon = "";
    z.color = "";
    z.alias = "";
    z.timeout = 60;
    z.retries = 20;
    return z;
  }

  /** Runs the main looper until the condition holds, for at most 30 s. */
  public static void until(BooleanSupplier condition) {
    until(condition, 30);
  }

  public static void until(BooleanSupplier condition, int seconds) {
    long end = System.currentTimeMillis() + seconds * 1000L;
    // The condition is tested before each idle pass, with 10 ms sleeps in between.
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // Restores the interrupt flag; the loop keeps polling until the deadline.
        Thread.currentThread().interrupt();
      }
    }
    // One last idle and check, so a condition met right at the deadline still passes.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("timed out", condition.getAsBoolean());
  }

  public static void await(AsyncTask<?, ?, ?> task) {
    until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
  }

  @Override
  public void close() throws IOException {
    if (AppState.connection != null) AppState.connection.close();
    AppState.connection = null;
    AppState.connectionState = AppState.ConnectionState.Disconnected;
    panel.close();
    safetel.close();
    ultraSync.close();
    notifications.close();
  }
}
