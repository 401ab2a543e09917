/*
 * Loads the shipped catalog asset with BlobReader and sets the codec's protocol and model context.
 * Each test then builds, writes and reads back named messages, checking that the name and every
 * value set on them survive. Numeric labels are checked by reading the same field both as a name
 * and as a number. The last test damages copies of the asset in three ways and expects each copy
 * to be refused with IllegalArgumentException.
 */
package app.codec2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.core.Device;
import app.core.MessageCodec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;

/** The shipped catalog, read as ConnectTask reads it: each message the app sends or expects. */
public class CatalogAssetTest {
  /**
   * A relative path, so the tests must run from the project root.
   */
  private static final String ASSET = "src/main/assets/ats.advanced.drv";
  private MessageCodec codec;

  @Before
  public void load() throws Exception {
    try (FileInputStream in = new FileInputStream(ASSET)) {
      codec = BlobReader.readPayload(in).getCodec();
    }
    // Context is set on the codec, not on each message, before any message is parsed.
    codec.setContextValue("protocol", 0, "21");
    codec.setContextValue("model", 0, "ATS2000");
  }

  /** Sets name=value pairs, writes the message, reads it back and checks its name and values. */
  private Device check(String name, Object... pairs) throws Exception {
    Device m = codec.parse(name);
    // pairs alternates field names and values, always at index 0; an odd count throws at pairs[i +
    // 1].
    for (int i = 0; i < pairs.length; i += 2) m.setValue((String) pairs[i], 0, pairs[i + 1]);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // write and read use the same codec, so the encoded header must select the same definition on
    // the way back.
    codec.write(out, m);
    Device back = codec.read(new ByteArrayInputStream(out.toByteArray()));
    // Fails if the bytes decode as another message.
    assertEquals(name, back.getDescription().getText());
    for (int i = 0; i < pairs.length; i += 2) {
      Object value = pairs[i + 1];
      // Each value is read back as its own class, so Integer 8 returns as an Integer and a Date as
      // a Date, and byte arrays are read as byte[].
      Object read = back.getValue((String) pairs[i], 0, value instanceof byte[] ? byte[].class : value.getClass());
      // Arrays are compared as text because assertEquals on arrays compares identity; 16 zero
      // bytes give two equal strings.
      if (value instanceof byte[]) assertEquals(new String((byte[]) value), new String((byte[]) read));
      else assertEquals(value, read);
    }
    // Returned so that a caller can also read a field in another form.
    return back;
  }

  @Test
  public void everyRequestTheAppSendsIsBuiltAndRecognized() throws Exception {
    check("device.getDescription");
    check("begin.changeSessionKey", "data", new byte[16]);
    check("end.changeSessionKey");
    check("device.getConnect", "userPIN", "1234", "userAction_CTRL", true, "connMethod", 3);
    check("device.disconnect");
    check("get.privileges", "areaID", 8);
    check("getSTAT.AREA", "objectID", 8);
    check("select.AreaNames", "index", 1);
    check("select.ZoneNames", "index", 17);
    check("getSTAT.TRIGG", "objectID", 6);
    // The six createCC variants share the area flag fields, set here at 1 and 16.
    for (String create : new String[] {"A_STATE", "A_SET", "A_PARTSET", "A_PARTSET2", "A_UNSET", "A_ALARMS"}) {
      check("createCC." + create, "area.1", true, "area.16", true);
    }
    check("createCC.OUT_TRIG");
    check("createCC.PICTURES");
    check("fnCC.A_STATE_GET_UNINH", "sessionID", 300, "next", 1);
    check("fnCC.A_STATE_GET_INH", "sessionID", 300, "next", 0);
    check("fnCC.A_SET_SETAREAS", "sessionID", 300);
    check("fnCC.A_SET_FORCEDSET", "sessionID", 300);
    check("fnCC.A_UNSET_UNSETAREAS", "sessionID", 300);
    check("statusCC.SESSION", "sessionID", 300);
    check("destroyCC.SESSION", "sessionID", 300);
    check("fnCC.OUT_TRIG_ACTIVATE", "sessionID", 300, "objectID", 6);
    check("fnCC.OUT_TRIG_DEACTIVATE", "sessionID", 300, "objectID", 6);
    check("fnCC.A_ALARMS_GET", "sessionID", 300, "next", 1);
    check("fnCC.A_ALARMS_ACK", "sessionID", 300, "unique_id", 70000);
    check("open.LOG");
    check("select.getLOG", "logReadingDirection", 3);
    check("close.LOG");
    check("msgCamera.GetPEBs", "sessionID", 300);
    check("msgCamera.GetPebCameras", "sessionID", 300, "pebIndex", 2);
    check("sesCamera.prepareCameraDir", "sessionID", 300, "cameraIndex", 3);
    check("sesCamera.prepareTakePicture", "sessionID", 300, "cameraIndex", 3);
    // The Date must come back equal to the millisecond.
    check("sesCamera.prepareLoadPicture", "sessionID", 300, "cameraIndex", 3, "pictureIndex", 12,
        "time", new Date(1765800000000L));
    check("sesCamera.start", "sessionID", 300, "pictSessionID", 9);
    check("sesCamera.cancel", "sessionID", 300, "pictSessionID", 9);
    check("call.Aggregate", "data", new byte[] {2, 9, 1});
    check("return.bool", "result", true);
  }

  @Test
  public void everyReplyAndPushTheAppReadsIsRecognized() throws Exception {
    check("fault", "faultCode", 21);
    check("return.void");
    check("return.short", "result", 300);
    check("device.Description", "device.name", "Home", "device.FWID_ProductName", "ATS2000",
        "device.FWID_FirmwareVersion", "X.23.MR", "device.FWID_EncMode", 1,
        "device.FWID_SerialNumber", "SN000123", "sysPanelLang", 7, "SYSM_UTC_OFFSET", -60,
        "SYSM_DST1_MODE", 1, "SYSM_DST1_MTH", 3, "SYSM_DST2_MODE", 1, "SYSM_DST2_MTH", 10);
    check("return.changeSessionKey", "data", "12345678".getBytes());
    check("return.privileges", "areaID", 2, "UGP_FULLSET", true, "UGP_FSET", true);
    check("returnSTAT.AREA", "objectID", 2, "AREV_UNSET", true, "AREV_RTS", true, "AREV_TECHNICAL", true);
    // Only set and read, not written: the name field at index 16 holds its own value.
    Device names = codec.parse("return.AreaNames");
    names.setValue("name", 16, "Garage");
    assertEquals("Garage", names.getValue("name", 16, String.class));
    check("returnSTAT.TRIGG", "objectID", 6, "TRGEV_REMOTEOUT", true);
    Device state = check("return.sysevent", "eventTypeID", "ARAC_ZNACTIVE", "objNum", 12, "classID", "ZONE", "area.3", true);
    // The label ZONE set on classID reads back as the number 1.
    assertEquals(1, state.getValue("classID", 0, Integer.class));
    check("return.sessionState", "stateID", 1028);
    check("return.alarm", "unique_id", 70000, "event_ID", "ev_BA", "event_source", "ZONE", "source_ID", 12, "Area", 3);
    Device entry = check("return.getLOG", "unique_id", 70000, "timeStamp", new Date(1765800000000L),
        "logType", "PICTURE", "event_ID", "ev_PICTKN", "event_source", "CAMERA", "source_ID", 1,
        "Area", 1, "detailsPictureId", 12, "event_text", "Front door");
    // The label ev_PICTKN reads back as 195, the same number that event.CameraDir below is given
    // directly.
    assertEquals(195, entry.getValue("event_ID", 0, Integer.class));
    check("return.GetPebs", "pebName.1", "Hall", "pebIndex.1", 1);
    check("return.GetPebCameras", "cameraName.8", "Garden", "cameraIndex.8", 8);
    check("event.CameraDir", "sessionID", 9, "pictureID", 12, "size", 1500, "time", new Date(1765800000000L),
        "zone", 4, "eventType", 195, "imageSequence", 1);
    check("event.PictureChunk", "offset", 1024, "bufferLength", 3, "pictureChunkData", new byte[] {1, 2, 3});
    // A field that was never set reads back as null.
    assertNull(codec.parse("sesCamera.completed").getValue("status", 0, Integer.class));
    check("sesCamera.completed", "status", 2);
    check("msgCOS.ALL", "APPOBJ_AREA", true, "areaFlags", new byte[] {5, 0});
    check("return.Aggregate", "data", new byte[] {3, 10, 1, 7});
  }

  @Test
  public void damagedAssetIsRefused() throws Exception {
    byte[] image = Files.readAllBytes(Paths.get(ASSET));
    byte[] body = image.clone();
    // Flipping bit 0x40 of the middle byte must be caught.
    body[body.length / 2] ^= 0x40;
    assertThrows(IllegalArgumentException.class, () -> BlobReader.readPayload(new ByteArrayInputStream(body)));
    byte[] magic = image.clone();
    // Overwrites the byte at index 3 of the image.
    magic[3] = 'X';
    assertThrows(IllegalArgumentException.class, () -> BlobReader.readPayload(new ByteArrayInputStream(magic)));
    // Dropping the last ten bytes must also be refused.
    byte[] shortened = java.util.Arrays.copyOf(image, image.length - 10);
    assertThrows(IllegalArgumentException.class, () -> BlobReader.readPayload(new ByteArrayInputStream(shortened)));
  }
}
