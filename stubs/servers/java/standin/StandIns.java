package standin;

import java.net.InetSocketAddress;
import java.util.Collections;

/**
 * Starts every stand-in on 127.0.0.1 for a manual run of the app: the panel (panel.port, 3001),
 * the Safetel relay (safetel.port, 4443; login installer / secret, panel id 4711), the UltraSync
 * relay (ultrasync.port, 5004) and the notification server (notify.port, 8443). Panel settings
 * are as PanelStandIn describes them.
 */
public final class StandIns {
  public static void main(String[] args) throws Exception {
    PanelStandIn panel = PanelStandIn.start(System.getProperties());
    SafetelRelayStandIn safetel = new SafetelRelayStandIn(Integer.getInteger("safetel.port", 4443),
        System.getProperty("safetel.login", "installer"), System.getProperty("safetel.password", "secret"),
        Collections.singletonMap("4711", new InetSocketAddress("127.0.0.1", panel.port())), "stubs/servers/tls/relay.p12");
    UltraSyncRelayStandIn ultraSync = new UltraSyncRelayStandIn(Integer.getInteger("ultrasync.port", 5004),
        Collections.singletonMap(panel.serial(), panel));
    NotificationServerStandIn notifications = new NotificationServerStandIn(Integer.getInteger("notify.port", 8443),
        Collections.singletonMap(panel.serial(), panel));
    System.out.println("Panel " + panel.serial() + " on 127.0.0.1:" + panel.port() + ", Safetel relay on "
        + safetel.port() + ", UltraSync relay on " + ultraSync.port() + ", notification server at " + notifications.url());
    Thread.currentThread().join();
  }
}
