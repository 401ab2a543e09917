/*
 * Turns catalog messages into SyncMessage objects and back into bytes. parse() resolves a name
 * through the catalog's name and primary tables to a template, while read() takes an 8-byte header
 * plus payload and identifies the message with TreeLookup. write() emits that same header layout
 * followed by the message bytes. The context record feeds the variant conditions in
 * findMessageBytes().
 */
package app.codec2;

import app.core.CodecInfo;
import app.core.Device;
import app.core.ErrorCodeException;
import app.core.MessageCodec;
import app.core.Messages;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A codec bound to one catalog. The optional context record, the message at index 0, decides which
 * variant parse() builds. setContextValue() changes it.
 */
final class MessageFactory implements MessageCodec {
    final BinaryCatalog getCatalogImpl() {
        return this.catalog;
    }

    final BitRecord getContext() {
        return this.context;
    }

    @Override
    public final void write(OutputStream outputStream, Device device) throws IOException {
        // Checks run in order: null stream, null message, a message of another class or from
        // another factory, then a message whose bytes fail their constraints, for which getBytes
        // returns null.
        if (outputStream == null) {
            throw new NullPointerException(ErrorMessages.missingOutputStream());
        }
        if (device == null) {
            throw new NullPointerException(Messages.missingMessage());
        }
        if (!(device instanceof SyncMessage)) {
            throw new IllegalArgumentException(Messages.invalidMessageType());
        }
        if (((SyncMessage)device).getCodec() != this) {
            throw new IllegalArgumentException(Messages.invalidMessageType());
        }
        byte[] data = ((SyncMessage)device).getBytes();
        if (data == null) {
            throw new IllegalArgumentException(Messages.invalidMessageType());
        }
        // The catalog version goes into the header, so read() on a factory for another catalog
        // version rejects the stream.
        int mps = this.catalog.getVersion();
        int dataLen = data.length;
        // The payload length field has two bytes, so 65535 is the largest length that fits.
        if (dataLen > 65535) {
            throw new ErrorCodeException(12986627);
        }
        // Header: 2-byte magic, 4-byte catalog version, 2-byte payload length.
        byte[] header = new byte[8];
        header[0] = -84;
        header[1] = -30;
        // Every field is big-endian. Example: a 300-byte payload sets header[6] to 0x01 and
        // header[7] to 0x2C.
        header[2] = (byte)(mps >> 24);
        header[3] = (byte)(mps >>> 16);
        header[4] = (byte)(mps >>> 8);
        header[5] = (byte)mps;
        header[6] = (byte)(dataLen >>> 8);
        header[7] = (byte)dataLen;
        byte[] buffer = header;
        // The header and payload go out as two writes; the stream is neither flushed nor closed
        // here.
        outputStream.write(buffer, 0, 8);
        outputStream.write(data, 0, data.length);
    }

    public final Charset getCharset() {
        return this.charset;
    }

    @Override
    public final void setContextValue(String propertyName, int index, Object value) {
        // Without a context record there is nothing to set, so the property name is reported as
        // missing.
        if (this.context == null) {
            throw new UnsupportedOperationException(ErrorMessages.noSuchProperty(propertyName));
        }
        this.context.setObject(propertyName, index, value);
    }

    @Override
    public final CodecInfo getInfo() {
        return this.catalog;
    }

    @Override
    public final Device parse(String messageName) {
        if (messageName == null) {
            throw new NullPointerException("Missing message identifier.");
        }
        // Two steps: the name gives a name-table position, and that position is searched in the
        // primary table for the record offset. Either step returns 0 when nothing matches.
        int messageId = this.catalog.lookupIdByName(messageName);
        if (messageId == 0) {
            throw new IllegalArgumentException("Unknown message identifier.");
        }
        int messageOffset = this.catalog.lookupKeyByIndex(messageId);
        if (messageOffset == 0) {
            throw new IllegalArgumentException("Unknown message identifier.");
        }
        // Null means no variant condition held for the current context, or the record type is
        // neither 0 nor 1.
        byte[] bytes = this.findMessageBytes(messageOffset);
        if (bytes == null) {
            throw new IllegalArgumentException("The message is not supported according to the current context state in this factory.");
        }
        // The record is built on the fresh array that readBytes() allocated for this call.
        BitRecord bitRecord = new BitRecord(this, messageOffset, bytes);
        return new SyncMessage(this, bitRecord);
    }

    /**
     * Type 0 is a list of (condition, target) offset pairs ended by a 0 condition. The first pair
     * whose condition evaluates to nonzero against the context wins, and its target leads to the
     * template bytes. Type 1 skips three varints and then holds the template offset directly. Any
     * other type gives null.
     */
    private final byte[] findMessageBytes(int messageOffset) {
        ByteReader desc = this.catalog.readerAt(this.catalog.getCachedRecord(messageOffset).getOffset());
        int type = desc.readInt();
        if (type == 0) {
            int mapRef;
            int nextRef;
            do {
                if ((mapRef = desc.readInt()) == 0) {
                    return null;
                }
                nextRef = desc.readInt();
            } while (BitRecord.evaluate(null, this.context, this.catalog.readerAt(mapRef), 0) == 0L);
            ByteReader nextDesc = this.catalog.readerAt(nextRef);
            ByteReader nextDescSub = nextDesc.readSubReader();
            return nextDescSub.readBytes();
        }
        if (type == 1) {
            // These three values are read only to reach the template offset; the constructor skips
            // them the same way.
            desc.readInt();
            desc.readInt();
            desc.readInt();
            desc = desc.readSubReader();
            return desc.readBytes();
        }
        return null;
    }

    @Override
    public final Device read(InputStream inputStream) throws IOException {
        int mps = this.catalog.getVersion();
        byte[] header = new byte[8];
        if (!StreamUtil.readFully(inputStream, header, 0, 8)) {
            throw new ErrorCodeException(12986624);
        }
        // The magic and the version are rebuilt as unsigned big-endian values from the header
        // bytes. A mismatch in either gives the same error code.
        int magic = (header[0] & 0xFF) << 8 | header[1] & 0xFF;
        if (magic != 44258) {
            throw new ErrorCodeException(12986625);
        }
        int headerMps = (header[2] & 0xFF) << 24 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 8 | header[5] & 0xFF;
        if (headerMps != mps) {
            throw new ErrorCodeException(12986625);
        }
        int dataLen = (header[6] & 0xFF) << 8 | header[7] & 0xFF;
        // A payload length of 0 passes the read step and is rejected right after with its own
        // error code.
        byte[] payload = new byte[dataLen];
        if (dataLen > 0 && !StreamUtil.readFully(inputStream, payload, 0, dataLen)) {
            throw new ErrorCodeException(12986626);
        }
        if (dataLen <= 0) {
            throw new ErrorCodeException(9704448);
        }
        // TreeLookup gives 0 when no tree entry matches, and that 0 is passed on unchanged as the
        // message index.
        int messageIndex = TreeLookup.findMessageIndex(this.catalog, payload);
        BitRecord bitRecord = new BitRecord(this, messageIndex, payload);
        return new SyncMessage(this, bitRecord);
    }

    @Override
    public final void setCharset(Charset value) {
        if (value == null) {
            throw new NullPointerException(ErrorMessages.encodingRequired());
        }
        this.charset = value;
    }

    MessageFactory(BinaryCatalog catalog) {
        // Starts with the platform default charset until setCharset() replaces it.
        Charset charset = Charset.defaultCharset();
        this.charset = charset;
        this.catalog = catalog;
        // Index 0 names the context record. A catalog without one leaves context null, which makes
        // setContextValue() throw.
        int messageOffset = this.catalog.lookupKeyByIndex(0);
        if (messageOffset == 0) {
            this.context = null;
        } else {
            ByteReader reader = this.catalog.readerAt(this.catalog.getCachedRecord(messageOffset).getOffset());
            int type = reader.readInt();
            // The context must be a single-template record of type 1; a variant list here is
            // rejected.
            if (type != 1) {
                throw new ErrorCodeException(9701376);
            }
            reader.readInt();
            reader.readInt();
            reader.readInt();
            ByteReader sub = reader.readSubReader();
            BitRecord bitRecord = new BitRecord(this, messageOffset, sub.readBytes());
            this.context = bitRecord;
        }
    }

    /**
     * The only mutable field. It is replaced only through setCharset(), which refuses null.
     */
    private Charset charset;
    private final BinaryCatalog catalog;
    private final BitRecord context;
}
