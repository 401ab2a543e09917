/*
 * Identifies which catalog message a received payload holds by walking a decision tree stored in
 * the secondary table. Each node either builds a key from selected payload bits or uses the
 * payload length as the key, then scans its sorted entries. A matching entry, or else the node's
 * fallback, either ends the walk with a message offset or, when its marker is -2, names the next
 * node. The result is 0 when the walk runs out of nodes.
 */
package app.codec2;

import app.core.ErrorCodeException;

final class TreeLookup {
    private TreeLookup(int value) {
        this.value = value;
    }

    // Walks the lookup tree, building a key from masked bits of the payload at each node.
    static final int findMessageIndex(BinaryCatalog catalog, byte[] data) {
        ByteReader node = catalog.getSecondaryTable();
        TreeLookup result;
        while (true) {
            if (node == null) {
                result = null;
                break;
            }
            ByteReader keyReader = node.readSubReader();
            ByteReader fallback = node.readSubReader();
            // A fallback marker is stored only when a fallback offset exists.
            int fallbackMarker = fallback != null ? node.readInt() : 0;
            int keyBits;
            long key;
            if (keyReader != null) {
                keyBits = 0;
                key = 0L;
                while (true) {
                    int packed = keyReader.readInt();
                    if (packed == 0) {
                        break;
                    }
                    PackedField field = new PackedField(packed);
                    if (field.isTopFull()) {
                        throw new ErrorCodeException(9570816);
                    }
                    // A negative byte index counts from the payload's end, so -1 names the last
                    // byte.
                    int byteIndex = field.midValue();
                    if (byteIndex < 0) {
                        byteIndex += data.length;
                    }
                    if (byteIndex < 0 || byteIndex >= data.length) {
                        // An index outside the payload disables this node's entries by setting
                        // keyBits to 0, so only the fallback is tried. An empty key-field list has
                        // the same effect.
                        keyBits = 0;
                        break;
                    }
                    int mask = field.checkedLowMask();
                    // Masked bits are shifted down and placed above those gathered so far.
                    // Example: mask 0xF0 on byte 0xAB adds 0xA at bit 0, then mask 0x03 on byte
                    // 0x06 adds 2 at bit 4, giving key 0x2A with keyBits 6.
                    key |= (long)((data[byteIndex] & mask) >> Integer.numberOfTrailingZeros(mask)) << keyBits;
                    keyBits += Integer.bitCount(mask);
                }
            } else {
                // Without key fields the payload length is the key, and -1 just keeps keyBits
                // nonzero so the entries are searched.
                keyBits = -1;
                key = data.length;
            }
            ByteReader next = null;
            if (keyBits != 0) {
                int count = node.readInt();
                for (int i = 0; i < count; i++) {
                    long entryKey = node.readVarLong();
                    ByteReader target = node.readSubReader();
                    int marker = node.readInt();
                    // Entries ascend by key, so the scan stops once it passes key.
                    if (key < entryKey) {
                        break;
                    }
                    if (key == entryKey) {
                        // Marker -2 means the target is another node; any other marker means the
                        // target is the message record itself.
                        if (marker != -2) {
                            result = new TreeLookup(target.getPosition());
                            return result == null ? 0 : result.value;
                        }
                        next = target;
                        break;
                    }
                }
            }
            // The fallback is used only when no entry matched.
            if (next == null && fallback != null) {
                if (fallbackMarker != -2) {
                    result = new TreeLookup(fallback.getPosition());
                    break;
                }
                next = fallback;
            }
            node = next;
        }
        return result == null ? 0 : result.value;
    }

    private final int value;
}
