package standin;

import app.codec.PanelLink;
import app.codec2.BlobReader;
import app.core.CodecInfo;
import app.core.Device;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for an intrusion-alarm panel (ATS1000, ATS2000, ATS1500, ATS3500 or ATS4500), for the
 * app to talk to on this machine. It listens on 127.0.0.1 and speaks the app's link and the
 * messages of ats.advanced.drv through the project's own codec, and answers from state it keeps:
 * users and their areas, area and zone states, outputs, the event log, cameras and their
 * pictures. After each change it pushes msgCOS.ALL to every client logged in.
 *
 * Settings (the Properties given to start; StandIns passes the system properties): panel.port (3001),
 * panel.model (ATS2000), panel.firmware (X.23.MR), panel.serial (SN000123), panel.encmode (0),
 * panel.key (the installer password, 24 characters), panel.password (the UltraSync password),
 * panel.drv (the catalog, src/main/assets/ats.advanced.drv).
 *
 * Users: PIN 1234 may do everything in every area; PIN 5678 may set and unset area 1 and not
 * read the log; PIN 4321 has no area. Each area has four zones; zone n belongs to area (n+3)/4.
 */
public final class PanelStandIn implements Closeable {
  static final int FAULT_ACCESS_DENIED = 2;
  static final int FAULT_NO_SUCH_DEVICE = 3;
  static final int FAULT_ALARMS_TO_CONFIRM = 30;
  public static final int FULL = 0, PART = 1, PART2 = 2, UNSET = 3;
  private static final int[] STATE_BASE = {1024, 1280, 4096};

  final String model, firmware, serial, installerKey, ultraSyncPassword;
  final int encMode;
  private final CodecInfo catalog;
  private final ServerSocket server;
  private final List<Client> clients = new CopyOnWriteArrayList<>();
  private final List<Socket> sockets = new CopyOnWriteArrayList<>();
  private final SecureRandom random = new SecureRandom();

  // The panel's state; every change is made holding this object's lock.
  private final int areaCount;
  private final int[] areaMode;
  private final boolean[] zoneOpen, zoneTamper, zoneInhibited;
  private final boolean[] outputs = new boolean[9];
  private final List<Entry> log = new ArrayList<>();
  private final Map<Integer, Session> sessions = new HashMap<>();
  private final Map<Integer, List<Picture>> pictures = new HashMap<>();
  private int nextSession = 1, nextEntry = 1, nextPicture = 1;
  private String refused;
  private boolean breakRead;

  /** One event-log entry; alarms are confirmed by the user. */
  static final class Entry {
    int id, area, sourceId, pictureId;
    String event, source, logType, text;
    Date time;
    boolean confirmed = true;
  }

  static final class Picture {
    int id, zone, camera, cause;
    Date time;
    byte[] data;
  }

  /** A control session, made by createCC.* and ended by destroyCC.SESSION. */
  static final class Session {
    String kind;
    List<Integer> areas = new ArrayList<>();
    int mode, state, setAttempts, camera, picture;
    String operation;
    List<Object> pages = new ArrayList<>();
    int cursor;
  }

  /** One connection of the app: its user and where it is in the log. */
  final class Client {
    final PanelLink link;
    int[] user;
    int logCursor;
    byte[] appKeyHalf, panelKeyHalf;

    Client(PanelLink link) {
      this.link = link;
    }
  }

  public static PanelStandIn start(Properties settings) throws IOException {
    return new PanelStandIn(settings);
  }

  private PanelStandIn(Properties p) throws IOException {
    model = p.getProperty("panel.model", "ATS2000");
    firmware = p.getProperty("panel.firmware", "X.23.MR");
    serial = p.getProperty("panel.serial", "SN000123");
    encMode = Integer.parseInt(p.getProperty("panel.encmode", "0"));
    installerKey = p.getProperty("panel.key", "000000000000000000000000");
    ultraSyncPassword = p.getProperty("panel.password", "00000000");
    try (InputStream drv = new FileInputStream(p.getProperty("panel.drv", "src/main/assets/ats.advanced.drv"))) {
      catalog = BlobReader.readPayload(drv);
    }
    areaCount = model.startsWith("ATS45") ? 16 : model.startsWith("ATS10") || model.startsWith("ATS15") ? 4 : 8;
    areaMode = new int[areaCount + 1];
    java.util.Arrays.fill(areaMode, UNSET);
    zoneOpen = new boolean[areaCount * 4 + 1];
    zoneTamper = new boolean[areaCount * 4 + 1];
    zoneInhibited = new boolean[areaCount * 4 + 1];
    for (int camera = 1; camera <= 2; camera++) {
      pictures.put(camera, new ArrayList<>());
      addPicture(camera, camera, 1);
    }
    server = new ServerSocket(Integer.parseInt(p.getProperty("panel.port", "3001")), 10, InetAddress.getLoopbackAddress());
    Thread accept = new Thread(this::accept, "panel stand-in");
    accept.setDaemon(true);
    accept.start();
  }

  public int port() {
    return server.getLocalPort();
  }

  public String serial() {
    return serial;
  }

  @Override
  public void close() throws IOException {
    server.close();
    for (Socket socket : sockets) socket.close();
  }

  private void accept() {
    try {
      while (true) {
        final Socket socket = server.accept();
        sockets.add(socket);
        final app.core.MessageCodec codec = catalog.getCodec();
        final Client[] client = new Client[1];
        final PanelLink link = new PanelLink(socket.getInputStream(), socket.getOutputStream(), codec,
            (l, request) -> answer(client[0], request));
        client[0] = new Client(link);
        Thread reader = new Thread(() -> {
          try {
            link.run();
          } finally {
            clients.remove(client[0]);
            try {
              socket.close();
            } catch (IOException ignored) {
            }
          }
        }, "panel stand-in client");
        reader.setDaemon(true);
        reader.start();
      }
    } catch (IOException closed) {
      // The stand-in was closed.
    }
  }

  // ---- what a test or an operator does to the panel

  /** A zone opens or closes; an open zone keeps its area from setting unless inhibited. */
  public void setZoneOpen(int zone, boolean open) {
    synchronized (this) {
      zoneOpen[zone] = open;
    }
    pushChange(areaOf(zone));
  }

  /** A zone of a set area goes off: an alarm to be confirmed, in the log. */
  public void alarm(int zone) {
    synchronized (this) {
      Entry e = entry("ev_BA", "ZONE", "ALARM", areaOf(zone), zone, "Zone " + zone);
      e.confirmed = false;
    }
    pushChange(areaOf(zone));
  }

  /** The camera takes a picture on its own, as on an alarm; it goes into the log. Returns its size. */
  public int picture(int camera) {
    Picture p;
    synchronized (this) {
      p = addPicture(camera, camera, 1);
      entry("ev_PICTKN", "CAMERA", "PICTURE", 1, camera, "Picture taken").pictureId = p.id;
    }
    pushChange();
    return p.data.length;
  }

  /** Requests of this name are refused from now on (null: none), as when the user's rights change. */
  public synchronized void refuse(String request) {
    refused = request;
  }

  /** The next picture read ends with a fault status after its chunks, as a lost transfer does. */
  public synchronized void breakNextRead() {
    breakRead = true;
  }

  public synchronized int openSessions() {
    return sessions.size();
  }

  public synchronized int areaMode(int area) {
    return areaMode[area];
  }

  public synchronized boolean output(int output) {
    return outputs[output];
  }

  public synchronized int pictureCount(int camera) {
    return pictures.get(camera).size();
  }

  // ---- state helpers (called holding the lock)

  private static int areaOf(int zone) {
    return (zone + 3) / 4;
  }

  private synchronized boolean hasAlarm(int area) {
    for (Entry e : log) if (!e.confirmed && e.area == area) return true;
    return false;
  }

  private Entry entry(String event, String source, String logType, int area, int sourceId, String text) {
    Entry e = new Entry();
    e.id = nextEntry++;
    e.event = event;
    e.source = source;
    e.logType = logType;
    e.area = area;
    e.sourceId = sourceId;
    e.text = text;
    e.time = new Date((System.currentTimeMillis() / 1000) * 1000);
    log.add(e);
    return e;
  }

  /** cause: what took the picture, 1 burglary to 13 (7 is on demand). */
  private Picture addPicture(int camera, int zone, int cause) {
    Picture p = new Picture();
    p.cause = cause;
    p.id = nextPicture++;
    p.camera = camera;
    p.zone = zone;
    p.time = new Date((System.currentTimeMillis() / 1000) * 1000);
    p.data = placeholderImage(p.id);
    pictures.get(camera).add(p);
    return p;
  }

  private Picture findPicture(int camera, int id) {
    List<Picture> list = pictures.get(camera);
    if (list != null) for (Picture p : list) if (p.id == id) return p;
    return null;
  }

  // ---- the messages

  private Device reply(String name, Object... pairs) {
    Device m = catalog.getCodec().parse(name);
    for (int i = 0; i < pairs.length; i += 2) m.setValue((String) pairs[i], 0, pairs[i + 1]);
    return m;
  }

  private Device done() {
    return reply("return.void");
  }

  private static int num(Device d, String name) {
    return (Integer) d.getValue(name, 0, Integer.class);
  }

  private List<Integer> flaggedAreas(Device d) {
    List<Integer> areas = new ArrayList<>();
    for (int a = 1; a <= 16; a++) if ((Boolean) d.getValue("area." + a, 0, Boolean.class)) areas.add(a);
    return areas;
  }

  private boolean may(Client c, int area) {
    return c.user != null && (c.user[0] == 0 || c.user[0] == area) && area >= 1 && area <= areaCount;
  }

  private Device answer(Client c, Device request) {
    String name = request.getDescription().getText();
    switch (name) {
      case "device.getDescription": {
        if (encMode != 0) {
          c.link.later(() -> c.link.encrypt(installerKey.getBytes(StandardCharsets.US_ASCII), serial));
        }
        return reply("device.Description", "device.name", "Stand-in panel", "device.FWID_ProductName", model,
            "device.FWID_FirmwareVersion", firmware, "device.FWID_EncMode", encMode, "device.FWID_SerialNumber", serial,
            "sysPanelLang", 7, "SYSM_UTC_OFFSET", 60, "SYSM_DST1_MODE", 1, "SYSM_DST1_MTH", 3, "SYSM_DST2_MODE", 1,
            "SYSM_DST2_MTH", 10);
      }
      case "begin.changeSessionKey": {
        c.appKeyHalf = java.util.Arrays.copyOf((byte[]) request.getValue("data", 0, byte[].class), 8);
        c.panelKeyHalf = new byte[8];
        random.nextBytes(c.panelKeyHalf);
        return reply("return.changeSessionKey", "data", c.panelKeyHalf);
      }
      case "end.changeSessionKey": {
        if (c.appKeyHalf == null) throw new PanelLink.Fault(FAULT_ACCESS_DENIED);
        byte[] key = new byte[16];
        System.arraycopy(c.appKeyHalf, 0, key, 0, 8);
        System.arraycopy(c.panelKeyHalf, 0, key, 8, 8);
        c.link.later(() -> c.link.encrypt(key, serial));
        return done();
      }
      case "device.getConnect":
        c.user = user((String) request.getValue("userPIN", 0, String.class));
        if (c.user == null) throw new PanelLink.Fault(FAULT_ACCESS_DENIED);
        clients.add(c);
        return done();
      case "device.disconnect":
        clients.remove(c);
        c.user = null;
        return done();
      default:
        if (c.user == null) throw new PanelLink.Fault(FAULT_ACCESS_DENIED);
        synchronized (this) {
          if (name.equals(refused)) throw new PanelLink.Fault(FAULT_ACCESS_DENIED);
          return loggedIn(c, name, request);
        }
    }
  }

  public boolean knowsPin(String pin) {
    return pin != null && user(pin) != null;
  }

  /** {area or 0 for all, may part set, may read the log}; null for a wrong PIN. */
  private static int[] user(String pin) {
    switch (pin) {
      case "1234": return new int[] {0, 1, 1};
      case "5678": return new int[] {1, 0, 0};
      case "4321": return new int[] {-1, 0, 0};
      default: return null;
    }
  }

  private Device loggedIn(Client c, String name, Device request) {
    switch (name) {
      case "get.privileges": {
        int area = num(request, "areaID");
        if (area < 1 || area > areaCount) throw new PanelLink.Fault(FAULT_NO_SUCH_DEVICE);
        boolean may = may(c, area);
        return reply("return.privileges", "areaID", area, "UGP_FULLSET", may, "UGP_PARTSET", may && c.user[1] == 1,
            "UGP_UNSET", may, "UGP_INHIBIT", may, "UGP_ISOLATE", may, "UGP_FSET", may);
      }
      case "getSTAT.AREA": {
        int area = num(request, "objectID");
        if (area < 1 || area > areaCount) throw new PanelLink.Fault(FAULT_NO_SUCH_DEVICE);
        boolean open = false, tamper = false, inhibited = false;
        for (int z = area * 4 - 3; z <= area * 4; z++) {
          open |= zoneOpen[z] && !zoneInhibited[z];
          tamper |= zoneTamper[z];
          inhibited |= zoneInhibited[z];
        }
        return reply("returnSTAT.AREA", "objectID", area, "AREV_FULLSET", areaMode[area] == FULL,
            "AREV_PARTSET", areaMode[area] == PART, "AREV_PARTSET2", areaMode[area] == PART2,
            "AREV_UNSET", areaMode[area] == UNSET, "AREV_ALARM", hasAlarm(area), "AREV_TAMPER", tamper,
            "AREV_ZNISOLATE", inhibited, "AREV_RTS", areaMode[area] == UNSET && !open && !tamper);
      }
      case "select.AreaNames":
      case "select.ZoneNames": {
        boolean areas = name.equals("select.AreaNames");
        int first = num(request, "index");
        Device names = reply(areas ? "return.AreaNames" : "return.ZoneNames", "index", first);
        for (int i = 1; i <= 16; i++) {
          int n = first + i - 1;
          if (areas && n <= areaCount) names.setValue("name", i, n == 1 ? "House" : n == 2 ? "Garage" : "Area " + n);
          if (!areas && n < zoneOpen.length) names.setValue("name", i, n == 1 ? "Front door" : "Zone " + n);
        }
        return names;
      }
      case "getSTAT.TRIGG":
        return reply("returnSTAT.TRIGG", "objectID", num(request, "objectID"),
            "TRGEV_REMOTEOUT", outputs[Math.min(num(request, "objectID"), 8)]);
      case "destroyCC.SESSION":
        if (sessions.remove(num(request, "sessionID")) == null) throw new PanelLink.Fault(FAULT_NO_SUCH_DEVICE);
        return done();
      case "open.LOG":
        if (c.user[2] != 1) throw new PanelLink.Fault(FAULT_ACCESS_DENIED);
        c.logCursor = log.size();
        return done();
      case "select.getLOG": {
        c.logCursor = num(request, "logReadingDirection") == 0 ? log.size() - 1 : c.logCursor - 1;
        if (c.logCursor < 0) return done();
        Entry e = log.get(c.logCursor);
        return reply("return.getLOG", "unique_id", e.id, "timeStamp", e.time, "logType", e.logType,
            "event_ID", e.event, "event_source", e.source, "source_ID", e.sourceId, "Area", e.area,
            "detailsPictureId", e.pictureId, "event_text", e.text);
      }
      case "close.LOG":
        return done();
      default:
        if (name.startsWith("createCC.")) return create(c, name.substring(9), request);
        Session s = sessions.get(num(request, "sessionID"));
        if (s == null) throw new PanelLink.Fault(FAULT_NO_SUCH_DEVICE);
        return inSession(c, name, s, request);
    }
  }

  private Device create(Client c, String kind, Device request) {
    Session s = new Session();
    s.kind = kind;
    if (kind.startsWith("A_")) {
      s.areas = flaggedAreas(request);
      for (int area : s.areas) {
        if (!may(c, area) || (kind.startsWith("A_PARTSET") && c.user[1] != 1)) {
          throw new PanelLink.Fault(FAULT_ACCESS_DENIED);
        }
        if (kind.equals("A_UNSET") && hasAlarm(area)) throw new PanelLink.Fault(FAULT_ALARMS_TO_CONFIRM);
      }
      s.mode = kind.equals("A_PARTSET") ? PART : kind.equals("A_PARTSET2") ? PART2 : FULL;
    }
    int id = nextSession++;
    sessions.put(id, s);
    return reply("return.short", "result", id);
  }

  private Device inSession(Client c, String name, Session s, Device request) {
    switch (name) {
      case "fnCC.A_STATE_GET_UNINH":
      case "fnCC.A_STATE_GET_INH": {
        boolean uninhibitable = name.endsWith("UNINH");
        if (num(request, "next") == 0) {
          s.pages.clear();
          s.cursor = 0;
          for (int area : s.areas) {
            for (int z = area * 4 - 3; z <= area * 4; z++) {
              if (uninhibitable && zoneTamper[z]) s.pages.add(new int[] {2, z, area});
              if (!uninhibitable && zoneOpen[z] && !zoneInhibited[z]) s.pages.add(new int[] {1, z, area});
              if (!uninhibitable && zoneInhibited[z]) s.pages.add(new int[] {4, z, area});
            }
          }
        } else {
          s.cursor++;
        }
        if (s.cursor >= s.pages.size()) return done();
        int[] page = (int[]) s.pages.get(s.cursor);
        return reply("return.sysevent", "eventTypeID", page[0], "objNum", page[1], "classID", "ZONE", "area." + page[2], true);
      }
      case "fnCC.A_SET_SETAREAS":
      case "fnCC.A_SET_FORCEDSET": {
        boolean open = false;
        for (int area : s.areas) for (int z = area * 4 - 3; z <= area * 4; z++) open |= zoneOpen[z] && !zoneInhibited[z];
        // A second setting in the same session, or a forced one, inhibits the open zones.
        boolean force = name.endsWith("FORCEDSET") || s.setAttempts++ > 0;
        if (open && !force) {
          s.state = STATE_BASE[s.mode] + 3;
          return done();
        }
        for (int area : s.areas) {
          for (int z = area * 4 - 3; z <= area * 4; z++) if (zoneOpen[z]) zoneInhibited[z] = true;
          areaMode[area] = s.mode;
          entry("ev_CLUSER", "USER", "SETTING", area, 1, "Set");
        }
        s.state = STATE_BASE[s.mode] + (open ? 5 : 4);
        later(c, s.areas);
        return done();
      }
      case "statusCC.SESSION":
        return reply("return.sessionState", "stateID", s.state);
      case "fnCC.A_UNSET_UNSETAREAS":
        for (int area : s.areas) {
          areaMode[area] = UNSET;
          for (int z = area * 4 - 3; z <= area * 4; z++) zoneInhibited[z] = false;
          entry("ev_OPUSER", "USER", "SETTING", area, 1, "Unset");
        }
        later(c, s.areas);
        return done();
      case "fnCC.A_ALARMS_GET": {
        if (num(request, "next") == 0) {
          s.pages.clear();
          s.cursor = 0;
          for (Entry e : log) if (!e.confirmed && s.areas.contains(e.area)) s.pages.add(e);
        } else {
          s.cursor++;
        }
        if (s.cursor >= s.pages.size()) return done();
        Entry e = (Entry) s.pages.get(s.cursor);
        return reply("return.alarm", "unique_id", e.id, "timeStamp", e.time, "event_ID", e.event,
            "event_source", e.source, "source_ID", e.sourceId, "Area", e.area);
      }
      case "fnCC.A_ALARMS_ACK":
        for (Entry e : log) if (e.id == num(request, "unique_id")) e.confirmed = true;
        later(c, s.areas);
        return done();
      case "fnCC.OUT_TRIG_ACTIVATE":
      case "fnCC.OUT_TRIG_DEACTIVATE": {
        int output = num(request, "objectID");
        if (output < 1 || output > 8) throw new PanelLink.Fault(FAULT_NO_SUCH_DEVICE);
        outputs[output] = name.endsWith("_ACTIVATE");
        entry(outputs[output] ? "ev_OUTA" : "ev_OUTR", "OUTPUT", "SYSTEM", 0, output, "Output " + output);
        later(c, new ArrayList<>());
        return done();
      }
      case "msgCamera.GetPEBs":
        return reply("return.GetPebs", "pebName.1", "Hall PEB", "pebIndex.1", 1);
      case "msgCamera.GetPebCameras":
        if (num(request, "pebIndex") != 1) throw new PanelLink.Fault(FAULT_NO_SUCH_DEVICE);
        return reply("return.GetPebCameras", "cameraName.1", "Front door", "cameraIndex.1", 1,
            "cameraName.2", "Garden", "cameraIndex.2", 2);
      case "sesCamera.prepareCameraDir":
      case "sesCamera.prepareTakePicture":
      case "sesCamera.prepareLoadPicture": {
        s.camera = num(request, "cameraIndex");
        if (!pictures.containsKey(s.camera)) throw new PanelLink.Fault(FAULT_NO_SUCH_DEVICE);
        s.operation = name.substring("sesCamera.prepare".length());
        if (s.operation.equals("LoadPicture")) s.picture = num(request, "pictureIndex");
        return reply("return.short", "result", 100 + s.camera);
      }
      case "sesCamera.start":
        c.link.later(() -> runCamera(c, s));
        return done();
      case "sesCamera.cancel":
        s.operation = null;
        return done();
      default:
        throw new PanelLink.Fault(FAULT_NO_SUCH_DEVICE);
    }
  }

  /** The pushes of a camera session, after the reply to sesCamera.start. */
  private void runCamera(Client c, Session s) {
    List<Device> pushes = new ArrayList<>();
    Device completed = reply("sesCamera.completed");
    boolean taken = false;
    synchronized (this) {
      if ("CameraDir".equals(s.operation)) {
        for (Picture p : pictures.get(s.camera)) pushes.add(pictureEvent(p));
      } else if ("TakePicture".equals(s.operation)) {
        Picture p = addPicture(s.camera, 1, 7);
        Entry e = entry("ev_PICTKN", "CAMERA", "PICTURE", 1, s.camera, "Picture taken");
        e.pictureId = p.id;
        pushes.add(pictureEvent(p));
        taken = true;
      } else if ("LoadPicture".equals(s.operation)) {
        Picture p = findPicture(s.camera, s.picture);
        if (p == null) {
          completed.setValue("status", 0, 1);
        } else {
          for (int offset = 0; offset < p.data.length; offset += 512) {
            int length = Math.min(512, p.data.length - offset);
            pushes.add(reply("event.PictureChunk", "offset", offset, "bufferLength", length,
                "pictureChunkData", java.util.Arrays.copyOfRange(p.data, offset, offset + length)));
          }
          if (breakRead) completed.setValue("status", 0, 2);
          breakRead = false;
        }
      }
    }
    for (Device push : pushes) c.link.push(push);
    c.link.push(completed);
    if (taken) pushChange(0);
  }

  private Device pictureEvent(Picture p) {
    return reply("event.CameraDir", "sessionID", 100 + p.camera, "pictureID", p.id, "size", p.data.length,
        "time", p.time, "zone", p.zone, "eventType", p.cause, "imageSequence", 1);
  }

  /** msgCOS.ALL to every client, after the reply that changed the state. */
  private void later(Client c, List<Integer> areas) {
    List<Integer> copy = new ArrayList<>(areas);
    c.link.later(() -> pushChange(copy.toArray(new Integer[0])));
  }

  private void pushChange(Integer... areas) {
    byte[] flags = new byte[2];
    boolean any = false;
    for (int area : areas) {
      if (area >= 1 && area <= 16) {
        flags[(area - 1) / 8] |= 1 << ((area - 1) % 8);
        any = true;
      }
    }
    for (Client client : clients) {
      client.link.push(reply("msgCOS.ALL", "APPOBJ_AREA", any, "areaFlags", flags));
    }
  }

  /** A small PNG, one solid colour that differs from picture to picture. */
  static byte[] placeholderImage(int seed) {
    int w = 64, h = 48;
    int rgb = 0x3050A0 + seed * 0x2A1F13;
    byte[] raw = new byte[h * (1 + w * 3)];
    for (int y = 0, i = 0; y < h; y++) {
      raw[i++] = 0;
      for (int x = 0; x < w; x++) {
        raw[i++] = (byte) (rgb >> 16);
        raw[i++] = (byte) (rgb >> 8);
        raw[i++] = (byte) rgb;
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw);
    deflater.finish();
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
    chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
    chunk(png, "IDAT", z.toByteArray());
    chunk(png, "IEND", new byte[0]);
    return png.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
    out.write(t, 0, 4);
    out.write(data, 0, data.length);
    out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
  }
}
