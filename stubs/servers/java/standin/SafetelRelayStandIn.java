package standin;

import com.google.ProtocolMessages.BytesValue;
import com.google.ProtocolMessages.Envelope;
import com.google.ProtocolMessages.Request;
import com.google.protobuf.ByteString;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Safetel relay: a TLS server (its certificate chained to the placeholder CA
 * that the app ships as sse-ca.cer; keys in stubs/servers/tls) that speaks the relay's protobuf
 * envelopes, one length-delimited envelope at a time. LOGIN with the right credentials gets
 * STATUS OK, else NOT_AUTHENTICATED; REMOTE_SESSION_REQUEST for a known panel id gets PROCESSING
 * twice while the relay connects to that panel, then OK, else UNKNOWN_TERMINAL; then
 * APPLICATION_DATA carries the panel's bytes both ways, and QUIT gets STATUS OK.
 *
 * Settings: safetel.port (4443), safetel.login (installer), safetel.password (secret).
 */
public final class SafetelRelayStandIn implements Closeable {
  private final Listener listener;
  private final String login, password;
  private final Map<String, InetSocketAddress> panels;

  /** panels: panel id to the address of the panel stand-in it reaches. */
  public SafetelRelayStandIn(int port, String login, String password, Map<String, InetSocketAddress> panels, String keyStore)
      throws Exception {
    this.login = login;
    this.password = password;
    this.panels = panels;
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore)) {
      keys.load(in, "standin".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, "standin".toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);
    listener = new Listener(tls.getServerSocketFactory().createServerSocket(port, 10, InetAddress.getLoopbackAddress()), "safetel stand-in", this::serve);
  }

  public int port() {
    return listener.port();
  }

  @Override
  public void close() throws IOException {
    listener.close();
  }

  private static void status(OutputStream out, Request.Status status) throws IOException {
    Envelope.newBuilder().setType(Envelope.MessageType.STATUS)
        .mergeRequest(Request.newBuilder().setStatus(status).build()).build().writeDelimitedTo(out);
  }

  private void serve(Socket client) {
    try (Socket c = client) {
      InputStream in = c.getInputStream();
      OutputStream out = c.getOutputStream();
      Envelope hello = Envelope.parseFrom(in);
      if (hello == null || hello.getType() != Envelope.MessageType.LOGIN
          || !login.equals(hello.getSession().getCredentials().getUsernameBytes().toStringUtf8())
          || !password.equals(hello.getSession().getCredentials().getPasswordBytes().toStringUtf8())) {
        status(out, Request.Status.NOT_AUTHENTICATED);
        return;
      }
      status(out, Request.Status.OK);
      Envelope session = Envelope.parseFrom(in);
      InetSocketAddress address = session == null ? null : panels.get(session.getAccount().getNameBytes().toStringUtf8());
      if (address == null) {
        status(out, Request.Status.UNKNOWN_TERMINAL);
        return;
      }
      status(out, Request.Status.PROCESSING);
      try (Socket panel = new Socket(address.getAddress(), address.getPort())) {
        status(out, Request.Status.PROCESSING);
        status(out, Request.Status.OK);
        Thread down = new Thread(() -> {
          byte[] buffer = new byte[2048];
          try {
            for (int n; (n = panel.getInputStream().read(buffer)) > 0; ) {
              Envelope data = Envelope.newBuilder().setType(Envelope.MessageType.APPLICATION_DATA)
                  .setBinaryValue(BytesValue.newBuilder().setValue(ByteString.copyFrom(buffer, 0, n)).build()).build();
              synchronized (out) {
                data.writeDelimitedTo(out);
              }
            }
          } catch (IOException ended) {
            // Either side went away.
          }
        }, "safetel stand-in panel");
        down.setDaemon(true);
        down.start();
        for (Envelope e; (e = Envelope.parseFrom(in)) != null; ) {
          if (e.getType() == Envelope.MessageType.APPLICATION_DATA) {
            panel.getOutputStream().write(e.getBinaryValue().getValue().toByteArray());
          } else if (e.getType() == Envelope.MessageType.QUIT) {
            synchronized (out) {
              status(out, Request.Status.OK);
            }
            return;
          }
        }
      }
    } catch (IOException ended) {
      // The app went away.
    }
  }
}
