/*
 * Tests SslConnection directly against the harness's Safetel relay over TLS. connect builds a link
 * from the two CA certificates in the app's assets and opens it, which either completes the
 * handshake or throws. refusal expects that throw and returns its message. One test writes a
 * framed ping and collects the reply through a DataListener; the other checks that a refused
 * handshake reports its status name.
 */
package com.evtetra.utc.ats.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.core.DataEvent;
import app.core.DataListener;
import app.core.ErrorEvent;
import com.evtetra.utc.Harness;
import com.evtetra.utc.model.Zone;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Safetel relay's handshake and data phase, against the relay stand-in over TLS. */
@RunWith(RobolectricTestRunner.class)
public class SafetelLinkTest {
  private Harness harness;

  @Before
  public void start() throws Exception {
    harness = Harness.start();
  }

  @After
  public void stop() throws Exception {
    harness.close();
  }

  private static SslConnection connect(Zone zone) throws Exception {
    // Both certificate files are opened by paths relative to the project root, so the tests depend
    // on that working directory.
    InputStream old = new FileInputStream("src/main/assets/sse-ca_old.cer");
    InputStream current = new FileInputStream("src/main/assets/sse-ca.cer");
    SslConnection link = new SslConnection(zone, old, current);
    link.open();
    return link;
  }

  private static String refusal(Zone zone) {
    try {
      // fail() throws an AssertionError, which is an Error and not an Exception, so a handshake
      // that succeeds escapes the catch and fails the test. The return that follows is never
      // reached.
      connect(zone).close();
      fail();
      return null;
    } catch (Exception e) {
      return e.getMessage();
    }
  }

  @Test
  public void acceptedLinkCarriesPanelBytesBothWays() throws Exception {
    // The relay answers PROCESSING twice before OK; the session must wait through both.
    SslConnection link = connect(harness.safetel("installer", "secret", "4711"));
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    // onData is called on the link's receiving thread, so both the writes and the final read lock
    // on received.
    link.addListener(new DataListener() {
      @Override
      public void onData(DataEvent e) {
        synchronized (received) {
          received.write(e.getData(), 0, e.getLength());
        }
      }

      @Override
      public void onError(ErrorEvent e) {}
    });
    // A ping, framed and checked as the link sends it; the panel answers with an empty reply.
    byte[] ping = {0x7E, (byte) 0xC0, 0x10, (byte) 0xBF, 0x7E};
    link.write(ping, 0, ping.length);
    // Polls every 20 ms for up to 10 s until the five reply bytes have arrived; the assertion
    // below then compares the bytes exactly.
    long end = System.currentTimeMillis() + 10000;
    while (received.size() < 5 && System.currentTimeMillis() < end) Thread.sleep(20);
    synchronized (received) {
      assertArrayEquals(new byte[] {0x7E, (byte) 0xA0, 0x38, (byte) 0xBF, 0x7E}, received.toByteArray());
    }
    link.close();
  }

  @Test
  public void aStatusOtherThanOkEndsTheHandshakeWithItsName() {
    // A wrong password and an unknown terminal are each refused, and the message of each refusal
    // names a different status.
    assertTrue(refusal(harness.safetel("installer", "wrong", "4711")).contains("NOT_AUTHENTICATED"));
    assertTrue(refusal(harness.safetel("installer", "secret", "9999")).contains("UNKNOWN_TERMINAL"));
  }
}
