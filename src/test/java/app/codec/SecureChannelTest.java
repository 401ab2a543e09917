/*
 * Drives SecureChannel over an in-memory link against a scripted panel peer, using a codec built
 * from the small catalog in LIST. Two End objects form the link: a write on one end is delivered
 * in order to the other end's listener, on that end's own thread. The Peer unstuffs, decrypts and
 * checks what the channel sends and queues whole frames, and it builds its replies in the reverse
 * order. connect() wires the ends, the peer and the channel before each test, and close() clears
 * the keep-alive before closing the channel. The tests cover byte stuffing, aggregate splitting,
 * checksums, faults, retries, keep-alive, panel-initiated requests and encryption.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.codec2.BlobReader;
import app.core.Channel;
import app.core.CodecInfo;
import app.core.DataEvent;
import app.core.DataListener;
import app.core.Device;
import app.core.EnabledListener;
import app.core.ErrorEvent;
import app.core.EventSource;
import app.core.RequestListener;
import app.core.TimingSettings;
import catalog.CatalogWriter;
import java.io.ByteArrayInputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The link's rules through SecureChannel, as AtsClient drives it, against a peer on a pipe. */
public class SecureChannelTest {
  /**
   * Each message line gives a name, two header bytes and a size, and each indented line gives a
   * field with its type, byte offset and width; get.value with index 0x7E7D encodes as C0 01 7E
   * 7D, as the first test checks.
   */
  private static final String LIST = String.join("\n",
      "version ATS5",
      "message get.value C0 01 4",
      "  index uint 2 2",
      "message return.value A0 02 4",
      "  value uint 2 2",
      "message event.door C0 03 3",
      "  zone uint 2 1",
      "message return.text A0 04 3",
      "  text tail 2 300",
      "message return.Aggregate A0 7F 4",
      "  data tail 3 2048");

  /** One end of an in-memory link; bytes reach the other end's listener in order. */
  static final class End implements Channel {
    /**
     * Each end has one thread, which keeps deliveries in write order and runs them off the
     * writer's thread, so a reply is never handled inside the call that sent it.
     */
    private final ExecutorService delivery = Executors.newSingleThreadExecutor();
    End peer;
    /**
     * Volatile because connect() sets it on the test thread while the delivery thread reads it.
     */
    volatile DataListener listener;

    @Override
    public void write(byte[] data, int offset, int length) {
      final DataEvent event = new DataEvent(this, data, offset, length);
      // The event goes to the other end's executor and listener, so panelEnd writes reach
      // SecureChannel and appEnd writes reach the Peer.
      peer.delivery.execute(() -> peer.listener.onData(event));
    }

    @Override
    public boolean addListener(DataListener l) {
      // Keeps a single listener; a later call replaces it, and removeListener leaves it in place.
      listener = l;
      return true;
    }

    @Override
    public boolean removeListener(DataListener l) {
      return true;
    }
  }

  /** The panel's side: frames it receives, and frames it sends, encrypted once keyed. */
  final class Peer implements DataListener {
    final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    /**
     * Kept across onData calls so that a frame split over several writes is still reassembled;
     * only the delivery thread touches it.
     */
    final ByteStuffer stuffer = new ByteStuffer();
    /**
     * Null until a test keys the link; from then on incoming frames are decrypted and outgoing
     * ones encrypted with key.
     */
    volatile BlockCipher cipher;
    volatile byte[] key;

    @Override
    public void onData(DataEvent e) {
      for (byte b : e.getData()) {
        stuffer.push(b);
        if (stuffer.isComplete()) {
          byte[] raw = stuffer.toByteArray();
          stuffer.reset();
          // Undoes send's steps in reverse order: unstuff, decrypt, then check and strip the
          // checksum.
          if (cipher != null) raw = MessageCodec.decrypt(cipher, key, raw);
          byte[] frame = FrameCodec.stripChecksum(raw);
          // A null from stripChecksum keeps the frame out of the queue.
          if (frame != null) frames.add(frame);
        }
      }
    }

    @Override
    public void onError(ErrorEvent e) {}

    void send(byte[] frame, boolean corrupt) {
      byte[] raw = FrameCodec.addChecksum(frame);
      // Flipping the low bit of the last byte after the checksum is added makes the frame fail its
      // check, and because this happens before encryption the cipher carries the damage through.
      if (corrupt) raw[raw.length - 1] ^= 1;
      if (cipher != null) raw = MessageCodec.encrypt(cipher, key, raw);
      byte[] wire = ByteStuffer.escape(raw);
      // Written from panelEnd, so SecureChannel on appEnd receives it.
      panelEnd.write(wire, 0, wire.length);
    }

    void reply(int value) throws Exception {
      Device r = panelCodec.parse("return.value");
      r.setValue("value", 0, value);
      // Builds return.value with panelCodec and sends its data-frame payload, encrypted only if
      // cipher is set.
      send(MessageCodec.extractPayload(r, FrameMatchers.dataFrame), false);
    }

    byte[] next() throws InterruptedException {
      // Returns null after five seconds, which then fails the array comparison instead of blocking
      // the test.
      return frames.poll(5, TimeUnit.SECONDS);
    }
  }

  /** What AtsClient registers: a request listener that also hears the link go up and down. */
  static final class Listener implements RequestListener, EnabledListener {
    /**
     * Holds requests as Device and link changes as Boolean in the order they are heard, so tests
     * poll and cast.
     */
    final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    @Override
    public boolean tryHandle(EventSource source, Device request) {
      heard.add(request);
      // The panel-request test expects an acknowledgement frame after this returns true.
      return true;
    }

    @Override
    public void onEnabledChanged(EventSource source, boolean enabled) {
      heard.add(enabled);
    }
  }

  private End appEnd, panelEnd;
  private Peer peer;
  private SecureChannel channel;
  private app.core.MessageCodec panelCodec;
  private app.core.MessageCodec appCodec;
  private final Listener listener = new Listener();

  @Before
  public void connect() throws Exception {
    CodecInfo info = BlobReader.readPayload(new ByteArrayInputStream(CatalogWriter.build(LIST)));
    appCodec = info.getCodec();
    panelCodec = info.getCodec();
    appEnd = new End();
    panelEnd = new End();
    appEnd.peer = panelEnd;
    panelEnd.peer = appEnd;
    peer = new Peer();
    panelEnd.addListener(peer);
    channel = new SecureChannel(TimerMode.ATSx000);
    channel.setCodec(appCodec);
    channel.setRequestListener(listener);
    // The codec and request listener are set before attach, so frames that arrive right after
    // attaching already have both.
    channel.attach(appEnd, true);
  }

  @After
  public void close() {
    // Clears the keep-alive settings that the keep-alive test installs.
    channel.setKeepAlive(TimingSettings.EMPTY);
    channel.close();
  }

  private Future<Device> ask(int index, int timeout, int retries) {
    Device request = appCodec.parse("get.value");
    request.setValue("index", 0, index);
    // retries counts resends beyond the first send: the silent-peer test passes 2 and sees three
    // identical frames.
    return channel.sendAsync(request, timeout, retries, null);
  }

  @Test
  public void requestGetsItsReplyThroughStuffedBytes() throws Exception {
    // 0x7E7D forces both escapes on the way out and on the way back.
    Future<Device> reply = ask(0x7E7D, 2000, 0);
    // The index goes out high byte first after the C0 01 header; the Peer's stuffer has already
    // undone the escapes before this comparison.
    assertArrayEquals(new byte[] {(byte) 0xC0, 1, 0x7E, 0x7D}, peer.next());
    peer.reply(0x7D7E);
    Device answer = reply.get(5, TimeUnit.SECONDS);
    assertEquals("return.value", answer.getDescription().getText());
    assertEquals(0x7D7E, answer.getValue("value", 0, Integer.class));
  }

  @Test
  public void aggregateReplyIsSplitWhateverItsItemLengths() throws Exception {
    // A 3-byte item, then one of 201 bytes, whose length byte has the top bit set.
    byte[] raw = new byte[3 + 1 + 3 + 1 + 201];
    // After A0 7F and a zero come the items, each a length byte followed by that many bytes: 03
    // then 02 01 02, and C9 (201) then 04 followed by 200 'a' bytes; 201 read as a signed byte
    // would be -55.
    byte[] head = {(byte) 0xA0, 0x7F, 0, 3, 0x02, 0x01, 0x02, (byte) 201, 0x04};
    System.arraycopy(head, 0, raw, 0, head.length);
    java.util.Arrays.fill(raw, head.length, raw.length, (byte) 'a');
    Device[] items = SecureChannel.flatten(MessageCodec.buildMessage(() -> appCodec, raw));
    assertEquals(2, items.length);
    // The first item reads as return.value with value 0x0102; the second reads as return.text,
    // whose text is the 200 bytes after its leading 04.
    assertEquals(0x0102, items[0].getValue("value", 0, Integer.class));
    assertEquals(200, ((String) items[1].getValue("text", 0, String.class)).length());
  }

  @Test
  public void frameWithBadChecksumIsDropped() throws Exception {
    Future<Device> reply = ask(1, 2000, 0);
    peer.next();
    Device wrong = panelCodec.parse("return.value");
    wrong.setValue("value", 0, 666);
    // Sent first with a corrupted checksum; since it is dropped, the request's only answer is the
    // later reply of 7, not 666.
    peer.send(MessageCodec.extractPayload(wrong, FrameMatchers.dataFrame), true);
    peer.reply(7);
    assertEquals(7, reply.get(5, TimeUnit.SECONDS).getValue("value", 0, Integer.class));
  }

  @Test
  public void faultFrameBecomesTheFaultWithItsCode() throws Exception {
    Future<Device> reply = ask(1, 2000, 0);
    peer.next();
    // A frame starting with F0 is a fault, and the code 21 in its last byte comes back through the
    // exception's currentSession().
    peer.send(new byte[] {(byte) 0xF0, 0, 0, 0, 21}, false);
    try {
      // get() must throw PanelFaultException itself, because the catch names only that type.
      reply.get(5, TimeUnit.SECONDS);
      fail();
    } catch (PanelFaultException e) {
      assertEquals(21, e.currentSession());
    }
  }

  @Test
  public void silentPeerGetsEveryRetryThenTheRequestTimesOut() throws Exception {
    // With a 150 timeout and 2 retries there is the first send plus two resends, each the same
    // four bytes, and then the future fails with a TimeoutException cause.
    Future<Device> reply = ask(2, 150, 2);
    for (int i = 0; i < 3; i++) {
      assertArrayEquals(new byte[] {(byte) 0xC0, 1, 0, 2}, peer.next());
    }
    try {
      reply.get(5, TimeUnit.SECONDS);
      fail();
    } catch (ExecutionException e) {
      assertTrue(e.getCause() instanceof TimeoutException);
    }
    // No fourth send may follow within 300 ms once the request has timed out.
    assertNull(peer.frames.poll(300, TimeUnit.MILLISECONDS));
  }

  @Test
  public void keepAlivePingsAndReportsTheLinkDownWhenUnanswered() throws Exception {
    Future<Device> reply = ask(1, 2000, 0);
    peer.next();
    peer.reply(1);
    reply.get(5, TimeUnit.SECONDS);
    // The first completed exchange reports the link up as TRUE.
    assertEquals(Boolean.TRUE, listener.heard.poll(5, TimeUnit.SECONDS));
    channel.setKeepAlive(new TimingSettings(100, 100, 1));
    // With these settings the channel sends two one-byte C0 pings, and since the peer never
    // answers, the link is then reported down.
    assertArrayEquals(new byte[] {(byte) 0xC0}, peer.next());
    assertArrayEquals(new byte[] {(byte) 0xC0}, peer.next());
    assertEquals(Boolean.FALSE, listener.heard.poll(5, TimeUnit.SECONDS));
  }

  @Test
  public void panelRequestReachesTheListenerAndIsAcknowledged() throws Exception {
    Device event = panelCodec.parse("event.door");
    event.setValue("zone", 0, 5);
    peer.send(MessageCodec.extractPayload(event, FrameMatchers.dataFrame), false);
    Device heard = (Device) listener.heard.poll(5, TimeUnit.SECONDS);
    assertEquals("event.door", heard.getDescription().getText());
    assertEquals(5, heard.getValue("zone", 0, Integer.class));
    // The acknowledgement has the fault frame's shape with code 0.
    assertArrayEquals(new byte[] {(byte) 0xF0, 0, 0, 0, 0}, peer.next());
  }

  @Test
  public void framesAreEncryptedOnceKeyedAndFollowTheSessionKey() throws Exception {
    // The link key is packed from two 12-character strings, and the peer builds its AesCipher from
    // the same bytes.
    byte[] linkKey = SecureChannel.packStrings("0123456789AB", "CDEFGHIJKLMN");
    channel.setLinkKey(linkKey);
    channel.setSerial("SN000123");
    // The peer passes the serial's ASCII bytes as the key argument, matching what setSerial gives
    // the channel.
    peer.key = "SN000123".getBytes("US-ASCII");
    peer.cipher = new AesCipher(linkKey);
    Future<Device> reply = ask(3, 2000, 0);
    assertArrayEquals(new byte[] {(byte) 0xC0, 1, 0, 3}, peer.next());
    peer.reply(30);
    assertEquals(30, reply.get(5, TimeUnit.SECONDS).getValue("value", 0, Integer.class));

    byte[] sessionKey = "session-key-16by".getBytes("US-ASCII");
    // After the session key is set, both sides switch ciphers while the serial stays the same.
    channel.setSessionKey(sessionKey);
    peer.cipher = new AesCipher(sessionKey);
    reply = ask(4, 2000, 0);
    assertArrayEquals(new byte[] {(byte) 0xC0, 1, 0, 4}, peer.next());
    peer.reply(40);
    assertEquals(40, reply.get(5, TimeUnit.SECONDS).getValue("value", 0, Integer.class));
  }
}
