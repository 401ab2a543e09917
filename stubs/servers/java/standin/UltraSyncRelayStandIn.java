package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the UltraSync cloud relay: the app names a panel by its serial number and
 * password in one line, "CONNECT serial password"; the relay finds that panel stand-in, checks
 * the password, answers "OK" (or "ERR" and why) and then passes the bytes both ways.
 *
 * Settings: ultrasync.port (5004).
 */
public final class UltraSyncRelayStandIn implements Closeable {
  private final Listener listener;
  private final Map<String, PanelStandIn> panels;

  /** panels: serial number to the panel stand-in. */
  public UltraSyncRelayStandIn(int port, Map<String, PanelStandIn> panels) throws IOException {
    this.panels = panels;
    listener = new Listener(new ServerSocket(port, 10, InetAddress.getLoopbackAddress()), "ultrasync stand-in", this::serve);
  }

  public int port() {
    return listener.port();
  }

  @Override
  public void close() throws IOException {
    listener.close();
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != '\n'; ) {
      if (b < 0) throw new IOException("closed");
      line.write(b);
    }
    return line.toString("UTF-8").trim();
  }

  private static void pipe(InputStream from, OutputStream to) {
    byte[] buffer = new byte[2048];
    try {
      for (int n; (n = from.read(buffer)) > 0; ) {
        to.write(buffer, 0, n);
        to.flush();
      }
    } catch (IOException ended) {
      // Either side went away.
    }
  }

  private void serve(Socket client) {
    try (Socket c = client) {
      String[] hello = readLine(c.getInputStream()).split(" ");
      PanelStandIn panel = hello.length == 3 && hello[0].equals("CONNECT") ? panels.get(hello[1]) : null;
      String refusal = panel == null ? "ERR unknown panel" : !panel.ultraSyncPassword.equals(hello[2]) ? "ERR wrong password" : null;
      if (refusal != null) {
        c.getOutputStream().write((refusal + "\n").getBytes(StandardCharsets.UTF_8));
        return;
      }
      try (Socket p = new Socket(InetAddress.getLoopbackAddress(), panel.port())) {
        c.getOutputStream().write("OK\n".getBytes(StandardCharsets.UTF_8));
        InputStream panelIn = p.getInputStream();
        OutputStream appOut = c.getOutputStream();
        Thread down = new Thread(() -> pipe(panelIn, appOut), "ultrasync stand-in panel");
        down.setDaemon(true);
        down.start();
        pipe(c.getInputStream(), p.getOutputStream());
      }
    } catch (IOException ended) {
      // The app went away.
    }
  }
}
