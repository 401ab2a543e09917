/*
 * Compiles a hand-written catalog list into one binary image. parse() fills the label sets and the
 * message list, then write() appends every record to one growing buffer. Each writer helper
 * returns the offset where its record starts, and the record written next stores that offset as a
 * pointer. Java evaluates call arguments first, so nested records such as handlers, locations and
 * label tables always land before the record that points at them. The 32 header bytes are reserved
 * first and filled last, and the checksum is written after everything it covers.
 */
package catalog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;

/**
 * Writes a message catalog in the "ACE2" form that app.codec2.BlobReader reads, from a readable
 * list of messages and fields. Run: java tools/catalog/CatalogWriter.java LIST OUTPUT
 *
 * <pre>
 * version ATS5                 catalog version, four ASCII characters
 * driver 1.0.0 / protocol 21.0.0 / build 1
 * labels SET NAME=VALUE ...    named values of a number field (the line may repeat)
 * context SIZE                 the context record, message index 0
 * message NAME TYPE CODE SIZE [rows PREFIX ROWLENGTH]
 *   FIELD KIND OFFSET [LENGTH] [row] [labels=SET]
 * </pre>
 * TYPE and CODE are the first two bytes of the message, in hex; they identify it when read. Kinds:
 * uint (big-endian, LENGTH bytes, labels allowed, null=VALUE marks no value), int (signed big-endian), bool (bit LENGTH of the
 * byte), text (NUL-padded), bytes (exactly LENGTH), tail (the message's last bytes, up to LENGTH),
 * datetime (8 BCD bytes), hex (LENGTH bytes as hex digits), version (7 or 15 bytes, dotted). "row"
 * places the field in each row; a negative OFFSET counts from the end.
 */
public final class CatalogWriter {

  /**
   * One indented line of the list; length stays 0 when no bare number follows the offset, and none
   * stays null without a null= option.
   */
  private static final class Field {
    String name, kind, labels;
    int offset, length;
    Long none;
    boolean row;
  }

  /**
   * prefix and rowLength stay 0 without a rows clause; the context record keeps a null name and
   * type and code 0.
   */
  private static final class Message {
    String name;
    int type, code, size, prefix, rowLength;
    final List<Field> fields = new ArrayList<>();
  }

  /**
   * The whole image; a position in this buffer equals the position in the finished file because
   * the header occupies its first 32 bytes.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  /**
   * Each name to the offset of its NUL-terminated string; filled by write() before any table looks
   * names up, and strings are written in sorted order, so offsets ascend with the names.
   */
  private final Map<String, Integer> names = new TreeMap<>();
  /**
   * Set name to a value-to-name map; a repeated value in a set keeps the name given last.
   */
  private final Map<String, TreeMap<Long, String>> labelSets = new LinkedHashMap<>();
  private final List<Message> messages = new ArrayList<>();
  private String version = "ATS5", driver = "1.0.0", protocol = "1.0.0";
  private long build = 1;

  /**
   * Uses a fresh writer per call because parse and write both accumulate into instance state.
   */
  public static byte[] build(String list) {
    return new CatalogWriter().parse(list).write();
  }

  public static void main(String[] args) throws Exception {
    String list = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
    Files.write(Paths.get(args[1]), build(list));
  }

  private CatalogWriter parse(String list) {
    Message current = null;
    for (String raw : list.split("\n")) {
      // Everything from the first # on a line is dropped, so no name or value can contain #.
      String line = raw.replaceAll("#.*", "").trim();
      if (line.isEmpty()) continue;
      // A line starting with whitespace is always a field, and so is an unindented line whose
      // first word is no keyword; a field before any message or context line fails with a
      // NullPointerException on current.
      String[] w = line.split("\\s+");
      // Field lines are indented under their message.
      switch (Character.isWhitespace(raw.charAt(0)) ? "" : w[0]) {
        case "version": version = w[1]; break;
        case "driver": driver = w[1]; break;
        case "protocol": protocol = w[1]; break;
        case "build": build = Long.parseLong(w[1]); break;
        case "labels":
          TreeMap<Long, String> set = labelSets.computeIfAbsent(w[1], k -> new TreeMap<>());
          for (int i = 2; i < w.length; i++) {
            String[] pair = w[i].split("=");
            // The set is keyed by value, so its names come out in ascending value order.
            set.put(Long.parseLong(pair[1]), pair[0]);
          }
          break;
        case "context":
          current = new Message();
          current.size = Integer.parseInt(w[1]);
          // Inserting at index 0 makes the context the first record written wherever its line
          // appears.
          messages.add(0, current);
          break;
        case "message":
          current = new Message();
          current.name = w[1];
          current.type = Integer.parseInt(w[2], 16);
          current.code = Integer.parseInt(w[3], 16);
          current.size = Integer.parseInt(w[4]);
          if (w.length > 5 && w[5].equals("rows")) {
            current.prefix = Integer.parseInt(w[6]);
            current.rowLength = Integer.parseInt(w[7]);
          }
          messages.add(current);
          break;
        default:
          Field f = new Field();
          f.name = w[0];
          f.kind = w[1];
          f.offset = Integer.parseInt(w[2]);
          // After the offset, "row", labels= and null= may come in any order; any other word is
          // read as the length, the last one winning.
          for (int i = 3; i < w.length; i++) {
            if (w[i].equals("row")) f.row = true;
            else if (w[i].startsWith("labels=")) f.labels = w[i].substring(7);
            else if (w[i].startsWith("null=")) f.none = Long.parseLong(w[i].substring(5));
            else f.length = Integer.parseInt(w[i]);
          }
          current.fields.add(f);
      }
    }
    return this;
  }

  // A varint as ByteReader.readVarLong reads it: sign bit, count of extra bytes, high bits.
  private static byte[] varLong(long v) {
    // Example: 300 needs one extra byte because 300 >>> 8 = 1 is below 16, giving 0x11 (count 1,
    // high bits 1) then 0x2C; 5 is the single byte 0x05 and -5 is 0x85.
    long m = Math.abs(v);
    int n = 0;
    while (n < 7 && (m >>> (8 * n)) >= 16) n++;
    byte[] b = new byte[n + 1];
    b[0] = (byte) ((v < 0 ? 0x80 : 0) | (n << 4) | (int) ((m >>> (8 * n)) & 0xF));
    for (int i = 1; i <= n; i++) b[i] = (byte) (m >>> (8 * (n - i)));
    return b;
  }

  // The fixed three-byte form that table slots use.
  private static byte[] slot(int v) {
    // For example slot(0x1234) is 20 12 34; the first byte holds 0x20 plus bits 16 and up of v.
    return new byte[] {(byte) (0x20 | (v >> 16)), (byte) (v >> 8), (byte) v};
  }

  private int here() {
    return out.size();
  }

  private int put(byte[]... parts) {
    int at = here();
    for (byte[] p : parts) out.write(p, 0, p.length);
    return at;
  }

  private int ints(long... values) {
    int at = here();
    for (long v : values) put(varLong(v));
    return at;
  }

  private int string(String s) {
    int at = here();
    // ISO-8859-1 gives one byte per character, and the extra zero byte ends the string.
    put(s.getBytes(StandardCharsets.ISO_8859_1), new byte[1]);
    return at;
  }

  /**
   * Example: offset 3 with low 0xFF packs to 0x3FF; offset -2 masks to 0xFFFE, giving 0xFFFEFF; a
   * row field also sets 0x7F000000.
   */
  private static int packed(boolean row, int offset, int low) {
    // A negative offset counts back from the end of the message.
    return (row ? 0x7F000000 : 0) | ((offset & 0xFFFF) << 8) | low;
  }

  // The field's place: one packed entry per byte, least significant byte first for numbers.
  private int location(Field f) {
    List<Long> parts = new ArrayList<>();
    switch (f.kind) {
      case "bool":
        // One entry whose low byte is the single bit 1 << LENGTH, so LENGTH 3 gives 0x08.
        parts.add((long) packed(f.row, f.offset, 1 << f.length));
        break;
      case "uint": case "int": case "hex": case "datetime":
        int bytes = f.kind.equals("datetime") ? 8 : f.length;
        // One 0xFF entry per byte, last byte first: a 2-byte uint at offset 4 yields entries for
        // offsets 5 then 4.
        for (int i = bytes - 1; i >= 0; i--) parts.add((long) packed(f.row, f.offset + i, 0xFF));
        break;
      default:
        // Chunks of at most 255 bytes with the chunk length as low byte: 600 bytes give 255, 255
        // and 90 at +0, +255 and +510.
        for (int done = 0; done < f.length; done += 255)
          parts.add((long) packed(f.row, f.offset + done, Math.min(255, f.length - done)));
    }
    parts.add(0L);
    long[] values = new long[parts.size()];
    for (int i = 0; i < values.length; i++) values[i] = parts.get(i);
    return ints(values);
  }

  /**
   * The set must be declared by a labels line and its names already be in names, which write()
   * ensures by collecting label names first. Each value becomes its own varint, then two slot
   * lists pair name offset with value pointer, one ordered by name, one by value, and a header of
   * count and both list pointers comes last; its offset is returned.
   */
  private int labelTable(String setName) {
    TreeMap<Long, String> set = labelSets.get(setName);
    Map<Integer, Integer> byName = new TreeMap<>();
    Map<Long, Integer> valuePointers = new TreeMap<>();
    for (Map.Entry<Long, String> e : set.entrySet()) {
      int value = ints(e.getKey());
      valuePointers.put(e.getKey(), value);
      byName.put(names.get(e.getValue()), value);
    }
    int nameSlots = here();
    for (Map.Entry<Integer, Integer> e : byName.entrySet()) put(slot(e.getKey()), slot(e.getValue()));
    int valueSlots = here();
    for (Map.Entry<Long, String> e : set.entrySet())
      put(slot(names.get(e.getValue())), slot(valuePointers.get(e.getKey())));
    return ints(set.size(), nameSlots, valueSlots);
  }

  /**
   * Returns the offset of a varint record whose first number differs per kind; a 0 pointer in it
   * means absent, which never clashes with a record because offset 0 is the header.
   */
  private int handler(Field f) {
    switch (f.kind) {
      case "uint":
        return ints(0, f.none == null ? 0 : ints(f.none), 10, 0, f.labels == null ? 0 : labelTable(f.labels));
      case "int": return ints(8, 0, 0);
      case "bool": return ints(2, 0);
      case "text": return ints(4, 0);
      case "bytes": return ints(10, 0);
      case "tail": return ints(11, 0);
      case "datetime": return ints(13, 0, 0, 0);
      case "hex": return ints(14, 0);
      case "version": return ints(17, f.length == 15 ? 2 : 1);
      default: throw new IllegalArgumentException("kind " + f.kind);
    }
  }

  private byte[] write() {
    // Reserves the header so that every pointer is an absolute file offset; it is overwritten at
    // the end.
    put(new byte[32]);
    int meta = ints(build, ints(versionParts(driver)), ints(versionParts(protocol)));
    TreeSet<String> all = new TreeSet<>();
    for (Message m : messages) {
      if (m.name != null) all.add(m.name);
      for (Field f : m.fields) all.add(f.name);
    }
    for (TreeMap<Long, String> set : labelSets.values()) all.addAll(set.values());
    // Message, field and label names form one sorted set, so a name used in several places is
    // stored once.
    for (String n : all) names.put(n, string(n));
    int nameTable = ints(names.size());
    for (int at : names.values()) put(slot(at));

    TreeMap<Integer, Integer> descriptors = new TreeMap<>();
    TreeMap<Long, Integer> tree = new TreeMap<>();
    for (Message m : messages) {
      TreeMap<Integer, Integer> properties = new TreeMap<>();
      for (Field f : m.fields) {
        // Properties are keyed by name offset so that the table below comes out in name order.
        int entry = ints(0, handler(f), location(f), 0, 0, 0, 0);
        properties.put(names.get(f.name), entry);
      }
      int table = ints(properties.size());
      for (Map.Entry<Integer, Integer> e : properties.entrySet()) put(slot(e.getKey()), slot(e.getValue()));
      // A context record keeps zeros where a message has its type and code.
      byte[] template = new byte[m.size];
      if (m.name != null) {
        template[0] = (byte) m.type;
        template[1] = (byte) m.code;
      }
      // Every field is checked before a message is written, so a date starts valid: 2000-01-01.
      // A number with a null marker starts as null.
      for (Field f : m.fields) {
        if (f.kind.equals("datetime") && !f.row) System.arraycopy(new byte[] {0x20, 0, 1, 1}, 0, template, f.offset, 4);
        // For example null=65535 on a 2-byte field writes FF FF at the offset.
        if (f.none != null) bigEndian(template, f.offset, f.length, f.none);
      }
      // Length-prefixed: a 12-byte template is stored as 0C then its bytes, a 20-byte one as 10 14
      // then its bytes.
      int bytes = put(varLong(template.length), template);
      int definition = ints(1, m.prefix, m.rowLength, 0, bytes);
      int id = m.name == null ? 0 : names.get(m.name);
      // The context descriptor has id 0, so it sorts ahead of every named message, whose ids are
      // string offsets past the header.
      int descriptor = ints(id, 0, 0, definition, 0, 0, table);
      descriptors.put(id, descriptor);
      // The code goes above the type: type 0x12 with code 0x34 gives 0x3412, as the key node reads
      // bytes 0 and 1.
      if (m.name != null && tree.put((long) (m.type | m.code << 8), descriptor) != null)
        throw new IllegalArgumentException("two messages with type and code of " + m.name);
    }
    int descriptorTable = ints(descriptors.size());
    for (int at : descriptors.values()) put(slot(at));

    // One node: the key is byte 0 (type) plus byte 1 (code) shifted above it.
    int key = ints(packed(false, 0, 0xFF), packed(false, 1, 0xFF), 0);
    // The root is the key pointer, a 0 and the entry count, then per message its key, descriptor
    // pointer and a 0, closed by one zero byte.
    int root = ints(key, 0, tree.size());
    for (Map.Entry<Long, Integer> e : tree.entrySet()) put(varLong(e.getKey()), varLong(e.getValue()), varLong(0));
    put(new byte[1]);

    byte[] image = out.toByteArray();
    byte[] magic = "ACE2".getBytes(StandardCharsets.US_ASCII);
    System.arraycopy(magic, 0, image, 0, 4);
    // The version needs at least four ASCII characters; only the first four are copied.
    System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, image, 4, 4);
    // 24-bit big-endian fields: total length at 9, then pointers to meta, name table, descriptor
    // table and root at 16, 19, 22 and 25.
    bigEndian(image, 9, 3, image.length);
    bigEndian(image, 16, 3, meta);
    bigEndian(image, 19, 3, nameTable);
    bigEndian(image, 22, 3, descriptorTable);
    bigEndian(image, 25, 3, root);
    bigEndian(image, 28, 3, 1);
    image[31] = 1;
    // CRC-32 over bytes 0-11, four zero bytes in place of the sum, then the rest; no final XOR.
    CRC32 crc = new CRC32();
    crc.update(image, 0, 12);
    crc.update(new byte[4]);
    crc.update(image, 16, image.length - 16);
    // CRC32.getValue() already applies the final XOR and ~ undoes it; only the low four bytes of
    // the complemented long are written.
    bigEndian(image, 12, 4, ~crc.getValue());
    return image;
  }

  /**
   * "21.0.0" gives 21, 0, 0; fewer than three parts throw and more are ignored.
   */
  private static long[] versionParts(String dotted) {
    String[] p = dotted.split("\\.");
    return new long[] {Long.parseLong(p[0]), Long.parseLong(p[1]), Long.parseLong(p[2])};
  }

  /**
   * Writes the low length bytes, most significant first, dropping higher bits: length 3 and
   * 0x012345 give 01 23 45.
   */
  private static void bigEndian(byte[] image, int at, int length, long value) {
    for (int i = length - 1; i >= 0; i--, value >>= 8) image[at + i] = (byte) value;
  }
}
