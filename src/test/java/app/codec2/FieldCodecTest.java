/*
 * Builds a small catalog from LIST and checks each field type through write and read: BCD date and
 * time, hex digits, dotted versions, signed integers, labelled numbers, an offset counted from the
 * end, and padded or tail text. readRaw hands the codec bytes that setValue would reject, to see
 * how reading treats them. Setters are expected to throw IllegalArgumentException for values that
 * do not fit their field.
 */
package app.codec2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.core.Device;
import app.core.MessageCodec;
import app.core.Status;
import catalog.CatalogWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;

/** The field codecs as BinaryCatalog creates them, through the codec the app uses. */
public class FieldCodecTest {
  /**
   * In sample, when sits at offset 2 and takes eight BCD bytes, last at offset -1 is the final
   * byte of the 60-byte message, and kind maps names from the ev labels.
   */
  private static final String LIST = String.join("\n",
      "version ATS5",
      "labels ev ev_NULL=0 ev_BA=7",
      "context 9",
      "  protocol uint 0 1",
      "  model text 1 8",
      "message sample A0 01 60",
      "  when datetime 2",
      "  code hex 10 2",
      "  card version 12 7",
      "  offset int 19 2",
      "  total int 21 8",
      "  kind uint 29 1 labels=ev",
      "  name text 30 6",
      "  serial version 36 15",
      "  last uint -1 1",
      "message note A0 02 3",
      "  text tail 2 64");

  private MessageCodec codec;

  @Before
  public void load() throws Exception {
    codec = BlobReader.readPayload(new ByteArrayInputStream(CatalogWriter.build(LIST))).getCodec();
  }

  private Device roundTrip(Device message) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    codec.write(out, message);
    return codec.read(new ByteArrayInputStream(out.toByteArray()));
  }

  /**
   * Reuses the first six bytes of an encoded note as they stand; bytes 6 and 7 carry the payload
   * length high byte first and the payload follows, so for 40 bytes they are 00 28.
   */
  private Device readRaw(byte[] payload) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    codec.write(out, codec.parse("note"));
    byte[] header = out.toByteArray();
    byte[] frame = new byte[8 + payload.length];
    System.arraycopy(header, 0, frame, 0, 6);
    frame[6] = (byte) (payload.length >> 8);
    frame[7] = (byte) payload.length;
    System.arraycopy(payload, 0, frame, 8, payload.length);
    return codec.read(new ByteArrayInputStream(frame));
  }

  @Test
  public void bcdDateTimeRoundTripsAndOutOfRangeTimeIsInvalid() throws Exception {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // clear() also zeroes the milliseconds, so the round-tripped Date can be compared exactly.
    c.clear();
    c.set(2026, Calendar.DECEMBER, 15, 13, 45, 30);
    Device m = codec.parse("sample");
    m.setValue("when", 0, c.getTime());
    Device back = roundTrip(m);
    assertEquals("sample", back.getDescription().getText());
    assertEquals(c.getTime(), back.getValue("when", 0, Date.class));
    // 2026-12-15 25:00:00 has a valid date and every BCD digit valid, but no such hour.
    byte[] raw = new byte[40];
    // A0 01 selects sample, and every byte after the date stays zero.
    raw[0] = (byte) 0xA0;
    raw[1] = 1;
    byte[] bcd = {0x20, 0x26, 0x12, 0x15, 0x25, 0x00, 0x00, 0x00};
    System.arraycopy(bcd, 0, raw, 2, 8);
    // Reading marks the field Invalid instead of throwing.
    assertEquals(Status.Invalid, readRaw(raw).getStatus("when", 0));
    // The same digits given as a long are refused when set.
    assertThrows(IllegalArgumentException.class, () -> m.setValue("when", 0, 0x2026121525000000L));
  }

  @Test
  public void hexFieldTakesExactlyItsDigits() throws Exception {
    Device m = codec.parse("sample");
    m.setValue("code", 0, "BEEF");
    assertEquals("BEEF", roundTrip(m).getValue("code", 0, String.class));
    m.setValue("code", 0, "0a10");
    // Lower-case input is accepted and reads back in upper case.
    assertEquals("0A10", roundTrip(m).getValue("code", 0, String.class));
    // Three digits do not fill two bytes, and X, Y and Z are not hex.
    assertThrows(IllegalArgumentException.class, () -> m.setValue("code", 0, "BEE"));
    assertThrows(IllegalArgumentException.class, () -> m.setValue("code", 0, "XYZ1"));
  }

  @Test
  public void dottedVersionKeepsSevenParts() throws Exception {
    Device m = codec.parse("sample");
    m.setValue("card", 0, "48.1.2.3.4.5.6");
    assertEquals("48.1.2.3.4.5.6", roundTrip(m).getValue("card", 0, String.class));
    assertThrows(IllegalArgumentException.class, () -> m.setValue("card", 0, "1.2.3"));
    // The field is seven bytes, one per part, so there must be seven parts and each must be 0 to
    // 255.
    assertThrows(IllegalArgumentException.class, () -> m.setValue("card", 0, "48.1.2.3.4.5.256"));
    // The long form takes empty text as no value.
    m.setValue("serial", 0, "");
    assertEquals("", roundTrip(m).getValue("serial", 0, String.class));
  }

  @Test
  public void signedRangesFollowTheBitWidth() throws Exception {
    Device m = codec.parse("sample");
    // offset is two bytes, so -60 fits and 40000, above 32767, is refused; total is eight bytes
    // and takes Long.MAX_VALUE.
    m.setValue("offset", 0, -60);
    m.setValue("total", 0, -5L);
    Device back = roundTrip(m);
    assertEquals(-60, back.getValue("offset", 0, Integer.class));
    assertEquals(-5L, back.getValue("total", 0, Long.class));
    assertEquals(Status.Ok, back.getStatus("offset", 0));
    m.setValue("total", 0, Long.MAX_VALUE);
    assertEquals(Long.MAX_VALUE, roundTrip(m).getValue("total", 0, Long.class));
    assertThrows(IllegalArgumentException.class, () -> m.setValue("offset", 0, 40000));
  }

  @Test
  public void numberLabelsAndOffsetsFromTheEnd() throws Exception {
    Device m = codec.parse("sample");
    m.setValue("kind", 0, "ev_BA");
    m.setValue("last", 0, 9);
    Device back = roundTrip(m);
    assertEquals("ev_BA", back.getValue("kind", 0, String.class));
    // The label is stored as its number, 7, and reads back either way.
    assertEquals(7, back.getValue("kind", 0, Integer.class));
    assertEquals(9, back.getValue("last", 0, Integer.class));
    // A name that is not in the ev labels is refused.
    assertThrows(IllegalArgumentException.class, () -> m.setValue("kind", 0, "ev_NONE"));
  }

  @Test
  public void textFieldsPadTrimAndGrow() throws Exception {
    // Text fields encode through the codec's charset, set here to UTF-8.
    codec.setCharset(StandardCharsets.UTF_8);
    Device m = codec.parse("sample");
    m.setValue("name", 0, "abc");
    assertEquals("abc", roundTrip(m).getValue("name", 0, String.class));
    // name is six bytes wide, so seven characters are refused, while three are padded on write and
    // trimmed on read.
    assertThrows(IllegalArgumentException.class, () -> m.setValue("name", 0, "abcdefg"));
    Device note = codec.parse("note");
    note.setValue("text", 0, "abcdefghij");
    // The tail field takes the rest of the note, up to 64 bytes, and reads back as bytes, a String
    // or chars.
    Device back = roundTrip(note);
    assertArrayEquals("abcdefghij".getBytes(StandardCharsets.UTF_8),
        (byte[]) back.getValue("text", 0, byte[].class));
    assertEquals("abcdefghij", back.getValue("text", 0, String.class));
    assertArrayEquals("abcdefghij".toCharArray(), (char[]) back.getValue("text", 0, char[].class));
  }
}
