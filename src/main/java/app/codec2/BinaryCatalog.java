/*
 * Reads a compiled catalog held in one byte array. A fixed header of 3-byte big-endian offsets
 * (metadata at byte 16, name table at 19, primary table at 22, secondary table at 25) and a count
 * at byte 28 lead into varint-encoded tables that the lookup methods binary-search. A name
 * resolves to a name-table position, and that position resolves to a record offset in the primary
 * table. Records are parsed on demand into Descriptor, PropertyEntry and Pattern objects held in
 * per-offset weak caches. Offset 0 never names readable data, so 0 is the "not found" result
 * throughout.
 */
package app.codec2;

import app.core.ErrorCodeException;
import app.core.KeyedStrings;
import app.core.MessageCodec;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

final class BinaryCatalog extends AbstractCatalog {
    /**
     * The ByteReader constructor checks every offset and rejects 0 and anything at or past the
     * array end.
     */
    final ByteReader readerAt(int index) {
        return new ByteReader(this.data, index); }

    final int readCount() {
        // The three bytes at 28 give the count that createMetadata() reports as the MPS version.
        return (int)BinaryCatalog.readBigEndian(this.data, 28, 3);
    }

    final ByteReader getPrimaryTable() {
        return this.readerAt((int)BinaryCatalog.readBigEndian(this.data, 22, 3));
    }

    final ByteReader getSecondaryTable() {
        return this.readerAt((int)BinaryCatalog.readBigEndian(this.data, 25, 3));
    }

    /**
     * Reads the type code as the first varint at index and builds the matching handler on the same
     * reader, so the handler continues just past the code. Codes 0 through 17 each map to a class,
     * with 8 and 12 sharing RangeField and differing only in its boolean flag. Any other code
     * throws.
     */
    final FieldAccessor createHandler(int index, BitRecord context) {
        ByteReader reader = this.readerAt(index);
        int type = reader.readInt();
        switch (type) {
            case 0: {
                return new NumericField(this, context, reader);
            }
            case 1: {
                return new CyclicField(this, context, reader);
            }
            case 12: {
                return new RangeField(this, context, reader, true);
            }
            case 8: {
                return new RangeField(this, context, reader, false);
            }
            case 4: {
                return new NullTerminatedCodec(this, context, reader);
            }
            case 11: {
                return new TextField(this, context, reader);
            }
            case 6: {
                return new IPv4Field(this, context, reader);
            }
            case 3: {
                return new HexCodec(this, context, reader);
            }
            case 14: {
                return new FixedHexCodec(this, context, reader);
            }
            case 17: {
                return new DottedVersionCodec(this, context, reader);
            }
            case 10: {
                return new FixedSizeCodec(this, context, reader);
            }
            case 9: {
                return new PrefixedCodec(this, context, reader);
            }
            case 5: {
                return new DecimalCodec(this, context, reader);
            }
            case 15: {
                return new IntegerCodec(this, context, reader);
            }
            case 16: {
                return new BigIntegerCodec(this, context, reader);
            }
            case 2: {
                return new BooleanCodec(this, context, reader);
            }
            case 7: {
                return new WrappedField(this, context, reader);
            }
            case 13: {
                return new DateTimeType(this, context, reader);
            }
        }
        throw new ErrorCodeException(9569795);
    }

    // Binary search over a table of 6-byte entries: key, then value.
    final int lookupValue(int tableOffset, int targetValue) {
        // The table begins with a varint entry count, and entries follow at a fixed 6-byte stride,
        // so each key and value must fit its slot and keys must ascend. A missing key, or a count
        // of 0 or less, gives 0. Example: with three entries, mid starts at 1 and the read is at
        // dataStart + 6.
        ByteReader tableReader = this.readerAt(tableOffset);
        int entryCount = tableReader.readInt();
        int result = 0;
        if (entryCount > 0) {
            int dataStart = tableReader.getPosition();
            int left = 0;
            int right = entryCount - 1;
            while (left <= right) {
                // This parses as (left + right) >> 1, because + binds tighter than >>.
                int mid = left + right >> 1;
                ByteReader entryReader = this.readerAt(dataStart + mid * 6);
                int cmp = targetValue - entryReader.readInt();
                if (cmp < 0) {
                    right = mid - 1;
                    continue;
                }
                if (cmp > 0) {
                    left = mid + 1;
                    continue;
                }
                // The value varint follows the key, so reading from the same reader picks it up
                // right after the key.
                result = entryReader.readInt();
                break;
            }
        }
        return result;
    }

    /**
     * Same search as lookupValue, but the caller passes the count and first-entry position
     * directly. An entryCount of 0 skips the loop and gives 0.
     */
    final int lookupValueInRange(int entryCount, int dataStart, int targetValue) {
        int left = 0;
        int right = entryCount - 1;
        int result = 0;
        while (left <= right) {
            int mid = left + right >> 1;
            ByteReader entryReader = this.readerAt(dataStart + mid * 6);
            int cmp = targetValue - entryReader.readInt();
            if (cmp < 0) {
                right = mid - 1;
                continue;
            }
            if (cmp > 0) {
                left = mid + 1;
                continue;
            }
            result = entryReader.readInt();
            break;
        }
        return result;
    }

    /**
     * Here each 6-byte entry stores the result first and then an offset to a varlong key, and
     * entries must be sorted by that long key. Returns the stored int, or 0 when no key equals
     * targetValue.
     */
    final int lookupByLong(int entryCount, int dataStart, long targetValue) {
        int left = 0;
        int right = entryCount - 1;
        while (left <= right) {
            int mid = left + right >> 1;
            ByteReader entryReader = this.readerAt(dataStart + mid * 6);
            int result = entryReader.readInt();
            long cmp = targetValue - entryReader.readSubReader().readVarLong();
            if (cmp < 0L) {
                right = mid - 1;
                continue;
            }
            if (cmp > 0L) {
                left = mid + 1;
                continue;
            }
            return result;
        }
        return 0;
    }

    /**
     * Searches the primary table, whose 3-byte slots each hold an offset to a record that starts
     * with an int, sorted ascending. Returns the start of the record whose int equals index, or 0
     * when none does. parse() and the MessageFactory constructor use that position as the message
     * offset.
     */
    final int lookupKeyByIndex(int index) {
        ByteReader primary = this.getPrimaryTable();
        int count = primary.readInt();
        int start = primary.getPosition();
        int low = 0;
        int high = count - 1;
        while (low <= high) {
            int mid = low + high >> 1;
            ByteReader item = this.readerAt(start + mid * 3).readSubReader();
            // The position is saved before readInt() moves the cursor, so the returned offset
            // points at the record's own start.
            int cursor = item.getPosition();
            // The sign here is entry minus target, the reverse of lookupValue, so the branch
            // directions are flipped to match.
            int cmp = item.readInt() - index;
            if (cmp < 0) {
                low = mid + 1;
                continue;
            }
            if (cmp > 0) {
                high = mid - 1;
                continue;
            }
            return cursor;
        }
        return 0;
    }

    /**
     * Parses the Descriptor at an offset once and reuses it. The lock serialises access because
     * WeakHashMap is not thread-safe. The garbage collector may drop an entry once nothing else
     * holds its boxed key, and the next call then parses the Descriptor again.
     */
    final Descriptor getCachedRecord(int descriptorOffset) {
        synchronized (this.descriptorCache) {
            Descriptor result = this.descriptorCache.get(descriptorOffset);
            if (result == null) {
                result = new Descriptor(this.readerAt(descriptorOffset));
                this.descriptorCache.put(descriptorOffset, result);
            }
            return result;
        }
    }

    /**
     * Index 1 is reserved for the built-in pattern. Any other index reads the regex as a
     * NUL-terminated string. The pattern is compiled with DOTALL. Any failure, including an
     * unterminated string or bad syntax, becomes an ErrorCodeException.
     */
    private final Pattern compilePattern(int index) {
        try {
            String regex = index == 1 ? "^[0-9A-Z]*$" : this.readerAt(index).readCString();
            return Pattern.compile(regex, Pattern.DOTALL);
        }
        catch (Throwable exc) {
            throw new ErrorCodeException(10749952);
        }
    }

    /**
     * Compiles each pattern index at most once while its entry stays in the weak map. A compile
     * failure propagates as ErrorCodeException and is not cached.
     */
    final Pattern getPattern(int index) {
        synchronized (this.patternCache) {
            Pattern result = this.patternCache.get(index);
            if (result == null) {
                result = this.compilePattern(index);
                this.patternCache.put(index, result);
            }
            return result;
        }
    }

    /**
     * Same per-offset caching as getCachedRecord, applied to PropertyEntry records.
     */
    final PropertyEntry getCachedEntry(int entryOffset) {
        synchronized (this.entryCache) {
            PropertyEntry result = this.entryCache.get(entryOffset);
            if (result == null) {
                result = new PropertyEntry(this.readerAt(entryOffset));
                this.entryCache.put(entryOffset, result);
            }
            return result;
        }
    }

    /**
     * Names are NUL-terminated byte strings sorted by unsigned byte value. matchString returns
     * stored minus searched, so a negative result means the entry sorts before searchName. Returns
     * the position of the matching name, or 0 when no name matches exactly.
     */
    final int lookupIdByName(String searchName) {
        ByteReader primary = this.readerAt((int)BinaryCatalog.readBigEndian(this.data, 19, 3));
        int count = primary.readInt();
        int start = primary.getPosition();
        int low = 0;
        int high = count - 1;
        while (low <= high) {
            int mid = low + high >> 1;
            ByteReader item = this.readerAt(start + mid * 3).readSubReader();
            int cursor = item.getPosition();
            // matchString leaves the cursor in place, so cursor still marks the start of the name.
            int cmp = item.matchString(searchName);
            if (cmp < 0) {
                low = mid + 1;
                continue;
            }
            if (cmp > 0) {
                high = mid - 1;
                continue;
            }
            return cursor;
        }
        return 0;
    }

    /**
     * The whole catalog image; every reader indexes into this same array.
     */
    private final byte[] data;
    /**
     * Only the sign is read: a negative value puts the version at byte 12, otherwise at byte 4.
     */
    private final int layout;
    private final WeakHashMap<Integer, Descriptor> descriptorCache;
    private final WeakHashMap<Integer, PropertyEntry> entryCache;
    private final WeakHashMap<Integer, Pattern> patternCache;

    private BinaryCatalog(byte[] data, int layout) {
        this.descriptorCache = new WeakHashMap<Integer, Descriptor>();
        this.entryCache = new WeakHashMap<Integer, PropertyEntry>();
        this.patternCache = new WeakHashMap<Integer, Pattern>();
        this.data = data;
        this.layout = layout;
    }

    BinaryCatalog(byte[] data, int layout, byte marker) {
        this(data, layout);
    }

    @Override
    protected int readVersion() {
        // The four bytes at offset form a signed big-endian int. Only the first byte keeps its
        // sign; the rest are masked to 0..255.
        int offset = this.layout < 0 ? 12 : 4;
        return (this.data[offset] << 24) + ((this.data[offset + 1] & 0xFF) << 16) + ((this.data[2 + offset] & 0xFF) << 8) + (this.data[offset + 3] & 0xFF);
    }

    @Override
    protected KeyedStrings createMetadata() {
        // The offset stored at byte 16 leads to a Header, whose stamp and two version records fill
        // the metadata. The count from byte 28 is added as the MPS version.
        ByteReader meta = this.readerAt((int)BinaryCatalog.readBigEndian(this.data, 16, 3));
        Header header = new Header(meta);
        return new ConfigBuilder()
                .setDriver(header.first.toString())
                .setProtocol(header.second.toString())
                .setBuild(Long.toString(header.stamp))
                .setMpsVersion(this.readCount());
    }

    @Override
    protected MessageCodec createFactory() {
        // Each call returns a new factory, whose constructor reads the context record again.
        return new MessageFactory(this);
    }

    /**
     * Folds length bytes, most significant first, into an unsigned value. Example: bytes 01 02 03
     * with length 3 give 0x010203, which is 66051. A length of 0 gives 0.
     */
    static final long readBigEndian(byte[] bytes, int offset, int length) {
        long value = 0L;
        while (length-- > 0) {
            value = value << 8 | bytes[offset++] & 0xFF;
        }
        return value;
    }
}
