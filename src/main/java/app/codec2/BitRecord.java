/*
 * Holds one record's bytes and reads and writes its fields as a binary catalog from MessageFactory
 * describes them. Field locations come as lists of packed ints, each ended by a zero int; index 0
 * places a field in the whole byte array, while an index from 1 up places it in one fixed-length
 * row after a header, using the RowLayout read in the constructor. Named properties go through
 * lookupEntry, then catalog conditions are run on a small stack machine over this record and the
 * factory's context record before a handler reads or writes the value. After a write, setObject
 * runs the catalog's follow-up rules, which may write more fields. The nested ByteRange also
 * checks catalog file headers and checksums.
 */
package app.codec2;

import app.core.CodecInfo;
import app.core.ErrorCodeException;
import app.core.Description;
import app.core.Status;
import java.io.ByteArrayOutputStream;

/*
    1. Reads and decodes
    2. Writes and encodes
 */
final class BitRecord {

    /*
        Gives the catalog and the context record
     */
    final MessageFactory source;

    /*
        The record's bytes
     */
    private byte[] data;

    /*
        Start of this table's description in the catalog file
     */
    private final int tableId;

    /*
        Each table has one descriptor
     */
    private final Descriptor table;

    /*
        Row layout: header length, row length, trailer length
     */
    private final RowLayout layout;

    /**
     * Number of whole rows that fit in data; stays 0 when there is no table, no layout or no room,
     * and then lookupEntry rejects every index of a repeated field.
     */
    private int rowCount;

    /**
     * data is kept as given, not copied, so later writes through this record change the caller's
     * array until setBytes swaps in a new one.
     */
    BitRecord(final MessageFactory source, final int tableId, final byte[] data) {
        BinaryCatalog catalog = source.getCatalogImpl();
        this.source = source;
        this.data = data;

        Descriptor descriptor = null;
        RowLayout rowLayout = null;
        int rowCount = 0;

        // A tableId of 0 leaves table and layout null and rowCount 0; newAccessor then returns
        // null and checkConstraints returns false.
        if (tableId != 0) {
            descriptor = catalog.getCachedRecord(tableId);
            ByteReader reader = catalog.readerAt(descriptor.offset);
            // A zero first int at the descriptor offset means the table has no row layout.
            if (reader.readInt() != 0) {
                rowLayout = new RowLayout(reader);
                // Rows fill the bytes between the header and the trailer; any
                // partial row left over is dropped. Example: length 100, header 10, trailer 6,
                // rowLength 12 gives 84 / 12 = 7 rows.
                if (rowLayout.rowLength > 0) {
                    int usableLength = data.length - rowLayout.headerLength - rowLayout.trailerLength;

                    if (usableLength > 0) {
                        rowCount = usableLength / rowLayout.rowLength;
                    }
                }
            }
        }
        // The fields are assigned only here, after all locals are settled, because table, layout
        // and tableId are final.
        this.tableId = tableId;
        this.table = descriptor;
        this.layout = rowLayout;
        this.rowCount = rowCount;
    }

    /*
        Counts the total bits of the bit fields; -1 when out of bounds
     */
    static final int countBits(ByteReader reader, final BitRecord wrapper) {

        int size = 0;
        int fieldGroup;

        // Each non-zero int is one packed field; the zero int ends the list, and the reader is
        // left just after it.
        while ((fieldGroup = reader.readInt()) != 0) {
            PackedField field = new PackedField(fieldGroup);

            // Without a wrapper, or when isTopNotFull is false, no bounds check is made and only
            // the mask's bits are counted.
            if (wrapper != null && field.isTopNotFull()) {
                if (field.topValue() > 0) {
                    throw new ErrorCodeException(9570563);
                }

                byte[] bytes = wrapper.data;
                int offset = field.midValue();

                if (offset < 0) {
                    offset += bytes.length;
                }
                // A negative offset counts from the end, so -1 is the last byte; -1 is returned
                // rather than thrown, so callers can treat a short buffer as absent.
                if (offset < 0 || offset >= bytes.length) {
                    return -1;
                }
            }
            // Example: masks 0x0F and 0xC0 give 4 + 2 = 6 bits in total.
            size += Integer.bitCount(field.checkedLowMask());
        }
        // A list with no fields, or only empty masks, is a catalog error rather than a zero-width
        // field.
        if (size == 0) {
            throw new ErrorCodeException(9570562);
        }
        return size;
    }

    /*
        Gives the status that the entry's settings and the bytes stand for
     */
    private final Status evaluateEntry(final PropertyEntry entry, final int index) {
        // Used by getState and by checkConstraints for each row it checks.
        BinaryCatalog catalog = source.getCatalogImpl();
        Status status;

        /*
            Checks step; when the condition that step points at holds, checks limit,
            otherwise returns Disabled at once
         */
        if (entry.step != 0 && !isEnabled(catalog.readerAt(entry.step), index)) {
            status = Status.Disabled;
        } else {

            /*
                When the handler returns Ok, the extra field's condition is checked too,
                and Invalid is returned when it fails
             */
            status = catalog.createHandler(entry.index, this)
                    .readValue(catalog.readerAt(entry.limit), index);
            // Any status other than Ok from the handler is passed on unchanged, and the extra
            // condition is not checked.
            if (status == Status.Ok) {
                if (entry.extra != 0 && !isEnabled(catalog.readerAt(entry.extra), index)) {
                    status = Status.Invalid;
                } else {
                    status = Status.Ok;
                }
            }
        }
        return status;
    }

    /*
        Counts the total length of the byte fields; -1 when out of bounds
     */
    static final int countLength(ByteReader reader, final BitRecord wrapper) {

        // Same walk as countBits, but each field's low value is a byte count rather than a bit
        // mask.
        int size = 0;
        int fieldGroup;

        while ((fieldGroup = reader.readInt()) != 0) {
            PackedField field = new PackedField(fieldGroup);
            // A zero or negative length throws before any bounds check.
            int length = field.lowValue();
            if (length <= 0) {
                throw new ErrorCodeException(9570565);
            }

            /*
                With an underlying source, the field is checked against it
             */
            if (wrapper != null && field.isTopNotFull()) {
                if (field.topValue() > 0) {
                    throw new ErrorCodeException(9570566);
                }

                /*
                    Returns -1 when the field's bits lie beyond the underlying source
                 */
                byte[] bytes = wrapper.data;
                int offset = field.midValue();

                if (offset < 0) {
                    offset += bytes.length;
                }
                if (offset < 0 || offset + length - 1 >= bytes.length) {
                    // read  exceed buffer size limit
                    return -1;
                }
            }
            size += length;
        }
        if (size == 0) {
            throw new ErrorCodeException(9570564);
        }
        return size;
    }

    /*
        Takes the PropertyEntry for the named property and row from the catalog file
     */
    private final PropertyEntry lookupEntry(final String name, final int index) {
        BinaryCatalog catalog = source.getCatalogImpl();

        Descriptor table = this.table;
        // The checks run in this order: null name gives NullPointerException, every later failure
        // gives IllegalArgumentException with the same message.
        if (name == null) {
            throw new NullPointerException(ErrorMessages.missingPropertyName());
        }
        if (table == null) {
            throw new IllegalArgumentException(ErrorMessages.noSuchProperty(name));
        }

        // A name unknown to the catalog as a whole maps to 0.
        int nameId = catalog.lookupIdByName(name);
        if (nameId == 0) {
            throw new IllegalArgumentException(ErrorMessages.noSuchProperty(name));
        }
        int length = table.length;
        if (length == 0) {
            throw new IllegalArgumentException(ErrorMessages.noSuchProperty(name));
        }

        // The table's length value is used as the key of its property map; a 0 result means this
        // table has no entry for the name.
        int entryOffset = catalog.lookupValue(length, nameId);
        if (entryOffset == 0) {
            throw new IllegalArgumentException(ErrorMessages.noSuchProperty(name));
        }

        // The entry's limit points at its field list, and the first packed field of that list
        // decides whether the property is per row.
        PropertyEntry entry = new PropertyEntry(catalog.readerAt(entryOffset));
        /*
            A repeated field's index must be 1..rowCount, any other field's 0
         */
        if (new PackedField(catalog.readerAt(entry.limit).readInt()).isTopFull()) {
            if (index <= 0 || index > rowCount) {
                throw new IllegalArgumentException(ErrorMessages.propertyIndexOutOfRange(name, index));
            }
        } else if (index != 0) {
            throw new IllegalArgumentException(ErrorMessages.propertyIndexOutOfRange(name, index));
        }
        return entry;
    }

    /**
     * Writes value across the bit fields of one row, low bits going into the first field; index
     * must be 1 or more and layout non-null.
     */
    private final void writeBits(ByteReader reader, final int index, long value) {
        int bitOffset = 0;
        int fieldGroup;

        while ((fieldGroup = reader.readInt()) != 0) {
            PackedField field = new PackedField(fieldGroup);
            // Row bit fields must not be of the kind isTopNotFull reports, unlike readValue for
            // index 0.
            if (field.isTopNotFull()) {
                throw new ErrorCodeException(9570597);
            }

            byte[] bytes = data;
            int offset = field.midValue();

            // A negative offset counts back from the row's end, not the data's end: -1 with
            // rowLength 12 gives 11.
            if (offset < 0) {
                offset += layout.rowLength;
            }

            // Beyond the row
            if (offset < 0 || offset >= layout.rowLength) {
                throw new ErrorCodeException(9570598);
            }

            /*
                The field's real byte index
             */
            int base = offset + (layout.rowLength * (index - 1) + layout.headerLength);

            /*
                The field's bit mask
             */
            int mask = field.checkedLowMask();

            /*
                Shifts value's bits to the mask's place,
                merges them with the bits outside the mask and stores the result in data[base]
             */
            bytes[base] = (byte) ((int) (value >> bitOffset << Integer.numberOfTrailingZeros(mask)) & mask | bytes[base] & ~mask);
            // bitOffset moves past the bits just written, so the next field takes the next higher
            // bits of value. Example: value 5 and mask 0x38 store 5 << 3 = 0x28 in bits 3 to 5,
            // leaving the other bits of the byte as they were.
            bitOffset += Integer.bitCount(mask);
        }
    }

    /**
     * Copies data into the row's byte fields in order; data must hold at least the sum of the
     * field lengths or the copy goes past its end and throws.
     */
    private final void writeBytes(ByteReader reader, final int index, final byte[] data) {
        int bytesOffset = 0;
        int fieldGroup;

        /*
            The field must be valid and longer than 0
         */
        while ((fieldGroup = reader.readInt()) != 0) {
            PackedField field = new PackedField(fieldGroup);
            // Row byte fields must be of the kind isTopFull reports.
            if (!field.isTopFull()) {
                throw new ErrorCodeException(9570610);
            }
            int length = field.lowValue();
            if (length <= 0) {
                throw new ErrorCodeException(9570611);
            }
            int offset = field.midValue();

            if (offset < 0) {
                offset += layout.rowLength;
            }

            /*
                First checks that the field is valid,
                works out its real position from the offset,
                then copies the bytes at that offset and length from data into this.data
             */
            if (offset < 0 || offset + length > layout.rowLength) {

                // byte field exceed limit
                throw new ErrorCodeException(9570612);
            }

            // Example: headerLength 10, rowLength 12, index 3 and offset 4 give 10 + 24 + 4 = 38.
            int base = layout.rowLength * (index - 1) + layout.headerLength + offset;
            byte[] target = this.data;

            // Each field takes the next length bytes of data, as bytesOffset advances after the
            // loop.
            for (int i = 0; i < length; i++) {
                target[base + i] = data[bytesOffset + i];
            }
            bytesOffset += length;
        }
    }

    /*
        Counts the longest run of adjacent bytes; -1 when data is short
     */
    static final int countBlockLength(ByteReader reader, final BitRecord wrapper) {
        // The reader's fields must form one run of adjacent bytes, which ByteRange checks while it
        // joins them.
        ByteRange bookmark = new ByteRange(reader);
        if (wrapper != null) {
            int available = wrapper.data.length - bookmark.offset;
            // -1 means the record's data ends at or before the range starts.
            if (available <= 0) {
                return -1;
            }
            // More bytes after the start than the range allows is a catalog or data error, so this
            // throws; fewer or equal returns the range's declared length.
            if (available > bookmark.length) {
                throw new ErrorCodeException(9570573);
            }
        }
        return bookmark.length;
    }

    /**
     * Any non-zero result of the expression counts as true.
     */
    private final boolean isEnabled(final ByteReader reader, final int index) {
        return evaluateExpr(reader, index) != 0;
    }

    /**
     * Reads one row's bit fields and joins them into one value, the first field's bits lowest; the
     * row form of readValue.
     */
    private final long readBits(ByteReader reader, int index) {
        int bitOffset = 0;
        long value = 0;
        int fieldGroup;

        while ((fieldGroup = reader.readInt()) != 0) {
            PackedField field = new PackedField(fieldGroup);

            // The same kind check as in writeBits, so reads and writes of a row agree on which
            // fields they accept.
            if (field.isTopNotFull()) {
                throw new ErrorCodeException(9570592);
            }

            /*
                Takes the byte that mid stands for
             */
            byte[] bytes = data;
            int offset = field.midValue();
            if (offset < 0) {
                offset += layout.rowLength;
            }

            /*
                Checks that offset lies within the row
             */
            if (offset < 0 || offset >= layout.rowLength) {
                throw new ErrorCodeException(9570593);
            }

            /*
                Takes the byte of the mid field at its real place for the row, then copies it into value,
                which starts at 0
             */
            byte b = bytes[offset + layout.rowLength * (index - 1) + layout.headerLength];

            int mask = field.checkedLowMask();
            // Example: byte 0x28 with mask 0x38 gives 0x28 >> 3 = 5; with bitOffset 0 the value
            // becomes 5, and a later field lands above it.
            value |= (long) ((b & mask) >> Integer.numberOfTrailingZeros(mask)) << bitOffset;

            // Up to 64 bits can be gathered this way, since value is a long.
            bitOffset += Integer.bitCount(mask);
        }
        return value;
    }

    /**
     * Joins the bytes of one row's byte fields in list order into a new array; the record's own
     * data is not changed.
     */
    private final byte[] readBytes(ByteReader reader, final int index) {
        PackedField field;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int fieldGroup;
        while ((fieldGroup = reader.readInt()) != 0) {
            field = new PackedField(fieldGroup);

            if (!field.isTopFull()) {
                throw new ErrorCodeException(9570603);
            }

            int length = field.lowValue();
            if (length <= 0) {
                throw new ErrorCodeException(9570604);
            }
            int offset = field.midValue();
            if (offset < 0) {
                offset += layout.rowLength;
            }
            if (offset < 0 || offset + length > layout.rowLength) {

                // byte field exceed limit
                throw new ErrorCodeException(9570605);
            }
            /*
                The real position
             */
            int base = layout.rowLength * (index - 1) + layout.headerLength + offset;
            byte[] bytes = this.data;

            for (int i = 0; i < length; i++) {
                stream.write(bytes[base + i]);
            }
        }

        // With no fields before the zero int the result is an empty array.
        return stream.toByteArray();
    }

    /**
     * reader holds pairs of ints, a condition offset then a rule offset, ended by a zero
     * condition; the rule offset is read before the condition is checked so skipping a rule keeps
     * the pairs aligned.
     */
    private final void applyRules(ByteReader reader, int index) {
        BinaryCatalog catalog = source.getCatalogImpl();

        /*
            Runs each rule whose step condition holds
         */
        int step;
        // Rules run in catalog order and each write lands in data at once, so a later rule's
        // condition or expression sees earlier writes.
        while ((step = reader.readInt()) != 0) {
            int rule = reader.readInt();
            if (!isEnabled(catalog.readerAt(step), index)) {
                continue;
            }

            /*
                Each rule is one assignment
             */
            ByteReader table = catalog.readerAt(rule);
            int limit;
            while ((limit = table.readInt()) != 0) {
                ByteReader statement = catalog.readerAt(limit);
                // Each statement holds the expression first and the target field list second, so
                // the expression must be read out before the target.
                ByteReader field = statement.readSubReader();
                // The value is written with the same index the triggering property used.
                writeValue(statement.readSubReader(), index, evaluateExpr(field, index));
            }
        }
    }

    /**
     * Runs the expression with this record as the main record and the factory's context record for
     * case 15.
     */
    private final long evaluateExpr(ByteReader reader, final int index) {
        return evaluate(this, source.getContext(), reader, index);
    }

    /*
        The record's instruction list, evaluated on a stack machine
     */
    static final long evaluate(final BitRecord wrapper, final BitRecord context, ByteReader bit,
                               final int index) {
        /*
            The machine's stack
         */
        long[] stack = new long[128];
        // The stack holds 128 values; a deeper expression throws ArrayIndexOutOfBoundsException,
        // and so does an operator applied to too few values.
        int top = -1;

        BitRecord targetSource = null;
        while (true) {
            switch (bit.readInt()) {

                // Halt
                case 0:
                    // A finished expression must leave exactly one value; more or fewer is a
                    // catalog error.
                    if (top != 0) {
                        throw new ErrorCodeException(9570613);
                    }
                    return stack[0];

                // Reads this record's field
                case 1:
                    if (((targetSource = wrapper) == null)) {
                        throw new ErrorCodeException(9701377);
                    }
                    // The field list follows in the instruction stream as a sub-reader and is read
                    // at the caller's index.
                    stack[++top] = targetSource.readValue(bit.readSubReader(), index);
                    break;

                // PushConst
                case 2:
                    stack[++top] = bit.readVarLong();
                    break;

                // Data length
                case 3:
                    if ((targetSource = wrapper) == null) {
                        throw new ErrorCodeException(9701378);
                    }
                    // The int after this opcode must be 0; only the whole data length is pushed.
                    if (bit.readInt() != 0) {
                        throw new ErrorCodeException(10951168);
                    }
                    stack[++top] = targetSource.data.length;
                    break;

                // RowsCount
                case 4:
                    if ((targetSource = wrapper) == null) {
                        throw new ErrorCodeException(9701379);
                    }
                    stack[++top] = targetSource.rowCount;
                    break;

                // UnaryOp
                case 5:
                    // Logical not: 0 becomes 1 and any non-zero value becomes 0.
                    if (stack[top] == 0) {
                        stack[top] = 1;
                    } else {
                        stack[top] = 0;
                    }
                    break;

                case 6:
                    // Logical or of the two top values: 0 only when both are 0, which replaces
                    // them with one value.
                    stack[top - 1] = stack[top - 1] == 0 && stack[top] == 0 ? 0 : 1;
                    --top;
                    break;

                case 7:
                    // Logical and of the two top values: 1 only when both are non-zero.
                    stack[top - 1] = stack[top - 1] == 0 || stack[top] == 0 ? 0 : 1;
                    --top;
                    break;

                case 8:
                    // Cases 8 to 13 compare the value below the top with the top value and leave 1
                    // or 0.
                    stack[top - 1] = stack[top - 1] == stack[top] ? 1 : 0;
                    --top;
                    break;

                case 9:
                    stack[top - 1] = stack[top - 1] == stack[top] ? 0 : 1;
                    --top;
                    break;

                case 10:
                    // Example: below 3 and top 5 give 3 <= 5, so 1.
                    stack[top - 1] = stack[top - 1] <= stack[top] ? 1 : 0;
                    --top;
                    break;

                case 11:
                    stack[top - 1] = stack[top - 1] >= stack[top] ? 1 : 0;
                    --top;
                    break;

                case 12:
                    stack[top - 1] = stack[top - 1] < stack[top] ? 1 : 0;
                    --top;
                    break;

                case 13:
                    stack[top - 1] = stack[top - 1] > stack[top] ? 1 : 0;
                    --top;
                    break;

                case 14:
                    // Example: below 3 and top 7 leave 1 + 7 - 3 = 5.
                    stack[top - 1] = 1 + stack[top] - stack[top - 1];
                    --top;
                    break;

                // context
                case 15:
                    if (((targetSource = context)) == null) {
                        throw new ErrorCodeException(9701120);
                    }
                    // Context fields are always read at index 0, whatever index this expression
                    // runs at.
                    stack[++top] = targetSource.readValue(bit.readSubReader(), 0);
                    break;

                // An unknown opcode stops the evaluation with an error rather than skipping it.
                default:
                    throw new ErrorCodeException(9570614);
            }
        }
    }

    /*
        Reads a bit field: index 0 places it in the whole data, any other index in that row
     */
    final long readValue(final ByteReader metadata, int index) {
        // Index 0 places each field in the whole data array; any other index goes to readBits and
        // the row layout.
        if (index == 0) {
            int bitOffset = 0;
            long value = 0;
            int fieldGroup;

            while ((fieldGroup = metadata.readInt()) != 0) {
                PackedField field = new PackedField(fieldGroup);

                // Whole-data bit fields must not be of the kind isTopFull reports, and a positive
                // top value is rejected too.
                if (field.isTopFull()) {
                    throw new ErrorCodeException(9570589);
                }

                if (field.topValue() > 0) {
                    throw new ErrorCodeException(9570590);
                }

                byte[] bytes = this.data;
                int offset = field.midValue();

                // A negative offset counts from the data's end: -2 with 20 bytes gives byte 18.
                if (offset < 0) {
                    offset += bytes.length;
                }
                if (offset < 0 || offset >= bytes.length) {
                    throw new ErrorCodeException(9570591);
                }

                byte b = bytes[offset];
                int mask = field.checkedLowMask();
                // Same bit join as readBits: each field's masked bits are shifted down to bit 0,
                // then up by the bits already read.
                value |= (long) ((b & mask) >> Integer.numberOfTrailingZeros(mask)) << bitOffset;
                bitOffset += Integer.bitCount(mask);
            }
            return value;
        }
        return readBits(metadata, index);
    }

    /**
     * Builds a new CatalogInfo on each call, or null when there is no table.
     */
    final Description newAccessor() {
        return tableId != 0 ? new CatalogInfo(source.getCatalogImpl(), tableId) : null;
    }

    /**
     * lookupEntry's name and index checks come first, so a bad name or index throws rather than
     * giving a status.
     */
    final Status getState(String name, int index) {
        PropertyEntry entry = lookupEntry(name, index);
        return evaluateEntry(entry, index);
    }

    /**
     * storage is passed on to the handler's transform, which decides how it is used.
     */
    final Object getObject(String name, int index, Object storage) {
        BinaryCatalog catalog = source.getCatalogImpl();
        PropertyEntry entry = lookupEntry(name, index);

        // A property whose step condition fails cannot be read, and this throws rather than
        // returning null.
        if (entry.step != 0 && !isEnabled(catalog.readerAt(entry.step), index)) {
            throw new ErrorCodeException(13042256);
        }

        // When the entry has a base condition and it holds, the result is null and the handler is
        // not called.
        Object value = entry.base == 0 || !isEnabled(catalog.readerAt(entry.base), index)
                ? catalog.createHandler(entry.index, this).transform(catalog.readerAt(entry.limit), index, storage)
                : null;
        return value;
    }

    /**
     * Writes value into bit fields: index 0 uses the whole data, any other index one row by way of
     * writeBits.
     */
    final void writeValue(final ByteReader reader, int index, long value) {
        if (index == 0) {
            int bitOffset = 0;
            int fieldGroup;

            // Each field takes the next bits of value, lowest first, as bitOffset advances; bits
            // of value beyond the fields' total width are dropped.
            while ((fieldGroup = reader.readInt()) != 0) {
                PackedField field = new PackedField(fieldGroup);

                if (field.isTopFull()) {
                    throw new ErrorCodeException(9570594);
                }

                if (field.topValue() > 0) {
                    throw new ErrorCodeException(9570595);
                }

                byte[] bytes = this.data;
                int offset = field.midValue();

                if (offset < 0) {
                    offset += bytes.length;
                }
                if (offset < 0 || offset >= bytes.length) {

                    // bit field exceed buffer size limit
                    throw new ErrorCodeException(9570596);
                }

                int mask = field.checkedLowMask();

                // Only the bits under mask change: the shifted value is masked and merged with the
                // byte's other bits. Example: value 6, mask 0x0C, bitOffset 0 store 6 << 2 = 0x18,
                // masked to 0x08.
                bytes[offset] = (byte) ((int) (value >> bitOffset << Integer.numberOfTrailingZeros(mask)) & mask | bytes[offset] & ~mask);
                bitOffset += Integer.bitCount(mask);
            }
        } else {

            // Writes row index
            writeBits(reader, index, value);
        }
    }

    /**
     * Writes data into byte fields: index 0 uses the whole data array, any other index one row by
     * way of writeBytes.
     */
    final void writeBlock(final ByteReader reader, final int index, final byte[] data) {
        if (index == 0) {
            int valueOffset = 0;
            int fieldGroup;
            while ((fieldGroup = reader.readInt()) != 0) {
                PackedField field = new PackedField(fieldGroup);

                // Whole-data byte fields must be of the kind isTopNotFull reports, must have a
                // positive length and no positive top value.
                if (!field.isTopNotFull()) {
                    throw new ErrorCodeException(9570606);
                }

                int length = field.lowValue();
                if (length <= 0) {
                    throw new ErrorCodeException(9570607);
                }

                if (field.topValue() > 0) {
                    throw new ErrorCodeException(9570608);
                }

                byte[] bytes = this.data;
                int offset = field.midValue();

                if (offset < 0) {
                    offset += bytes.length;
                }
                if (offset < 0 || offset + length > bytes.length) {

                    // byte field exceed buffer size limit
                    throw new ErrorCodeException(9570609);
                }

                // data must hold at least the sum of all field lengths, or reading it throws
                // ArrayIndexOutOfBoundsException.
                for (int i = 0; i < length; i++) {
                    bytes[offset + i] = data[valueOffset + i];
                }

                // Fields are filled from consecutive slices of data in list order.
                valueOffset += length;
            }
        } else {

            /*
                Writes the byte field's data into the given field
             */
            writeBytes(reader, index, data);
        }
    }

    /**
     * Replaces the record's tail, from the range's start to the end, with data; the record can
     * grow or shrink here.
     */
    final void setBytes(ByteReader reader, final byte[] data) {
        ByteRange bookmark = new ByteRange(reader);

        byte[] cur = this.data;
        // The tail must start inside or at the end of the current data and be no longer than the
        // range allows.
        int increament = cur.length - bookmark.offset;

        // A range starting past the end of the data throws instead of padding.
        if (increament < 0) {
            throw new ErrorCodeException(9570581);
        }

        if (increament > bookmark.length) {
            throw new ErrorCodeException(9570580);
        }

        // Example: 20 bytes with offset 16 give a 4-byte tail; a 10-byte data makes a new 26-byte
        // array with the first 16 bytes kept.
        if (increament != data.length) {
            this.data = new byte[bookmark.offset + data.length];
            System.arraycopy(cur, 0, this.data, 0, bookmark.offset);
            cur = this.data;
        }
        // When the lengths match, the bytes are copied into the current array in place; an empty
        // data with an empty tail changes nothing.
        if (data.length > 0) {
            System.arraycopy(data, 0, cur, bookmark.offset, data.length);
        }
    }

    /**
     * Returns a copy of the tail from the range's start to the data's end, so the caller cannot
     * change the record through it.
     */
    final byte[] getBytes(ByteReader reader) {
        ByteRange bookmark = new ByteRange(reader);

        byte[] cur = this.data;
        int increament = cur.length - bookmark.offset;

        byte[] result = null;
        // A range starting at or past the end gives an empty array, not an error.
        if (increament <= 0) {
            result = new byte[0];
        } else {
            if (increament > bookmark.length) {
                throw new ErrorCodeException(9570588);
            }
            // The copy is as long as the actual tail, which may be shorter than the range's
            // length.
            result = new byte[increament];
            System.arraycopy(cur, bookmark.offset, result, 0, increament);
        }
        return result;
    }

    /**
     * Writes a named property through its handler, then runs any rules tied to it; lookupEntry
     * checks name and index first.
     */
    final void setObject(String name, final int index, final Object data) {
        BinaryCatalog catalog = source.getCatalogImpl();
        PropertyEntry entry = lookupEntry(name, index);
        // Compared by identity, so only the context record itself is held read-only.
        BitRecord wrapper = source.getContext();

        /*
            Setting a property on the context record while the target item's flag is set
            throws IllegalStateException
         */
        if (wrapper == this && entry.isEnabled()) {
            throw new IllegalStateException(ErrorMessages.propertyReadOnly());
        }

        if (entry.step != 0 && !isEnabled(catalog.readerAt(entry.step), index)) {
            throw new ErrorCodeException(13042257);
        }

        // The write happens only after both checks pass, so a refused write leaves data unchanged.
        catalog.createHandler(entry.index, this).writeObject(catalog.readerAt(entry.limit), index, data);

        /*
            A non-zero mode means the rules for that mode apply
         */
        if (entry.mode != 0) {
            // The rules run after the handler's write, so their conditions see the new value.
            applyRules(catalog.readerAt(entry.mode), index);
        }
    }

    /**
     * Returns true only when the table exists, its minimum condition holds, and no validator
     * reports Invalid on any row it checks.
     */
    final boolean checkConstraints() {
        /*
            An invalid driver descriptor returns false
         */
        boolean success = false;
        BinaryCatalog catalog = source.getCatalogImpl();
        if (tableId != 0) {
            // A zero minimum means no table-wide condition, so validation goes ahead.
            if (table.minimum == 0 || isEnabled(catalog.readerAt(table.minimum), 0)) {
                if (table.length != 0) {
                    ByteReader reader = catalog.readerAt(table.length);

                    int validator;
                    // The validator list starts with a count, then holds pairs of ints, of which
                    // only the second is used.
                    int countForValidators = reader.readInt();

                    /*
                        Reads the validator and checks its items row by row,
                        returning false at the first failure
                     */
                    while (countForValidators-- > 0) {
                        // The first int of each pair is read only to move past it.
                        reader.readInt();
                        validator = reader.readInt();
                        PropertyEntry entry = catalog.getCachedEntry(validator);
                        int totalForRows;
                        int i;
                        // Per-row validators run for rows 1 to rowCount, so with rowCount 0 they
                        // check nothing; others run once at index 0.
                        if (new PackedField(catalog.readerAt(entry.limit).readInt()).isTopFull()) {
                            totalForRows = rowCount;
                            i = 1;
                        } else {
                            totalForRows = 0;
                            i = 0;
                        }

                        // Disabled counts as a pass, so a disabled row never fails validation.
                        for (; i <= totalForRows; ++i) {
                            Status status = evaluateEntry(entry, i);
                            switch (status) {
                                case Ok:
                                case Disabled:
                                    continue;
                                case Invalid:
                                    return success;
                                default:
                                    throw new ErrorCodeException(9570561);
                            }
                        }
                    }
                }
                success = true;
            }
        }
        return success;
    }

    final byte[] readBlock(ByteReader reader, int index) {
        if (index == 0) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int fieldGroup;
            while ((fieldGroup = reader.readInt()) != 0) {
                PackedField field = new PackedField(fieldGroup);

                if (!field.isTopNotFull()) {
                    throw new ErrorCodeException(9570599);
                }

                int length = field.lowValue();
                if (length <= 0) {
                    throw new ErrorCodeException(9570600);
                }

                if (field.topValue() > 0) {
                    throw new ErrorCodeException(9570601);
                }

                byte[] bytes = this.data;
                int offset = field.midValue();

                if (offset < 0) {
                    offset += bytes.length;
                }
                if (offset < 0 || offset + length > bytes.length) {

                    // byte field exceed buffer size limit
                    throw new ErrorCodeException(9570602);
                }

                // Bytes are gathered into a new array in field order; the record's data is not
                // changed.
                for (int i = 0; i < length; i++) {
                    stream.write(bytes[offset + i]);
                }
            }
            return stream.toByteArray();
        }
        // Any non-zero index goes to readBytes and the row layout.
        return readBytes(reader, index);
    }

    /**
     * A copy is returned, so changes to it do not reach the record.
     */
    final byte[] getData() {
        return data.clone();
    }

    // ByteRange stands for the range of a data source
    final static class ByteRange {
        /**
         * Start of the joined run; only set by the reader constructor.
         */
        int offset;
        int length;

        /**
         * Leaves offset and length 0.
         */
        ByteRange() {
        }

        /**
         * Joins a list of packed fields into one run, each field starting where the previous one
         * ended; an empty list throws.
         */
        ByteRange(ByteReader reader) {
            int fieldGroup = reader.readInt();
            if (fieldGroup == 0) {

                // unexpect field group
                throw new ErrorCodeException(9570582);
            }
            // -1 marks that no field has been taken yet.
            int offset = -1;
            int length = -1;
            PackedField field;
            do {
                field = new PackedField(fieldGroup);

                /*
                    The field holds the length of the segment's data and must be of a non-full type
                 */
                if (field.isTopFull()) {
                    throw new ErrorCodeException(9570584);
                }
                if (field.topValue() != 0) {
                    throw new ErrorCodeException(9570585);
                }
                int newOffset = field.midValue();
                if (newOffset < 0) {

                    // bytes mid should be positive
                    throw new ErrorCodeException(9570586);
                }

                int newLength = field.lowValue();
                if (newLength <= 0) {

                    //	buffer size should be postive
                    throw new ErrorCodeException(9570587);
                }

                // Example: (offset 4, length 2) then (6, 3) give offset 4 and length 5; a next
                // field at 10 would throw.
                if (length == -1) {
                    offset = newOffset;
                    length = newLength;
                } else if (newOffset == offset + length/* the next field description must follow the current one directly */) {
                    length += newLength;
                } else {

                    // byte field offset should follow previous offset
                    throw new ErrorCodeException(12789504);
                }
                // The next int is read at the loop's end, so the zero int that ends the list is
                // used up here.
                fieldGroup = reader.readInt();
            } while (fieldGroup != 0);

            // Holds the same check as the one before the loop.
            if (length == -1) {

                // unexpect field group
                throw new ErrorCodeException(9570582);
            }
            this.offset = offset;
            this.length = length;
        }

        /**
         * Reads the declared size from a catalog file header, giving -1 for an unknown format or a
         * size out of range.
         */
        public static int readSize(final byte[] data) {
            int magic = detectVersion(data);
            long size;

            switch (magic) {
                case 1:
                    size = BinaryCatalog.readBigEndian(data, 4, 4);
                    break;

                case 2:
                    // Version 2 headers keep a type byte at offset 8; only types 0 to 3 have a
                    // size, in the 3 bytes from offset 9.
                    if ((data[8] & 0xFF) <= 3) {
                        size = BinaryCatalog.readBigEndian(data, 9, 3);
                        break;
                    }
                    return -1;
                default:
                    return -1;
            }
            // The size must lie between 32 bytes and 1 MiB inclusive; 1024 * 1024 = 1048576.
            return size >= 32 && size <= 1024 * 1024 ? (int) size : -1;
        }

        /**
         * Checks a catalog file's magic, checksum and header fields, then builds a BinaryCatalog
         * over data; each check failure throws.
         */
        public static CodecInfo parseHeader(final byte[] data) {
            int version = detectVersion(data);
            byte type;

            switch (version) {
                case 1:
                    type = -1;
                    break;

                case 2:
                    // The type is read as a signed byte but checked as unsigned, so values 128 to
                    // 255 also throw.
                    type = data[8];
                    if ((type & 0xFF) > 3) {

					/*
					    Throws IllegalArgumentException
					*/
                        throw new IllegalArgumentException(ErrorMessages.unsupportedDriverFile());
                    }
                    break;

                default:
                    throw new ErrorCodeException(12986672);
            }

            /*
                Verifies the checksum and throws IllegalArgumentException when it fails
             */
            Crc32 crc = new Crc32();
            int mask = crc.getMask();
            int checksumOffset;
            int actual;
            // type -1 marks version 1, whose checksum sits in bytes 8 to 11 and covers everything
            // from byte 12.
            if (type == -1) {
                checksumOffset = 8;
                actual = crc.updateBytes(mask, data, 12, data.length - 12);
            } else {
                // The second version skips the checksum field itself, in bytes 12-15
                actual = crc.updateBytes(crc.updateByte(crc.updateByte(crc.updateByte(crc.updateByte(
                        crc.updateBytes(crc.getMask(), data, 0, 12))))), data, 16, data.length - 16);
                checksumOffset = 12;
            }

            // The checksum is read as unsigned 32 bits and turned into an int before comparing
            long checksum = BinaryCatalog.readBigEndian(data, checksumOffset, 4);
            if ((int) checksum != actual) {

				/*
				    Throws IllegalArgumentException
				*/
                throw new IllegalArgumentException(ErrorMessages.invalidDriverFileChecksum());
            }

            // Each 3-byte header value from offset 16 to 27 must be at least 32 and smaller than
            // the file.
            long headerLength = BinaryCatalog.readBigEndian(data, 16, 3);
            if (headerLength < 32 || headerLength >= data.length) {
                throw new IllegalArgumentException();
            }
            long trailerLength = BinaryCatalog.readBigEndian(data, 19, 3);
            if (trailerLength < 32 || trailerLength >= data.length) {
                throw new IllegalArgumentException();
            }
            long extra = BinaryCatalog.readBigEndian(data, 25, 3);
            if (extra < 32 || extra >= data.length) {
                throw new IllegalArgumentException();
            }
            long rowLength = BinaryCatalog.readBigEndian(data, 22, 3);
            if (rowLength < 32 || rowLength >= data.length) {
                throw new IllegalArgumentException();
            }
            // midBits must lie between 1 and PackedField.midSignExtension() + 1.
            long midBits = BinaryCatalog.readBigEndian(data, 28, 3);
            if (midBits <= 0 || midBits > PackedField.midSignExtension() + 1) {
                throw new IllegalArgumentException();
            }
            // The single byte at offset 31 must equal 1.
            if (BinaryCatalog.readBigEndian(data, 31, 1) != 1) {
                throw new IllegalArgumentException(ErrorMessages.invalidDriverFile());
            }
            // The catalog keeps the same array, not a copy.
            return new BinaryCatalog(data, type, (byte) 0);
        }

        /**
         * Maps the first 4 bytes, read big-endian, to a format: two magic values give 1, one gives
         * 2, and any other gives 0, which callers reject.
         */
        private static final int detectVersion(final byte[] data) {
            long magic = BinaryCatalog.readBigEndian(data, 0, 4);

            switch ((int) magic) {
                case 1094927664:
                case 1094927665:
                    return 1;

                case 1094927666:
                    return 2;
                default:
                    return 0;
            }
        }
    }
}
