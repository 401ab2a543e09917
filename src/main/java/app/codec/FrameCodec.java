/*
 * Builds and takes apart the panel's binary frames. The static block precomputes the ping, ack and
 * nak frames with their CRC-16 trailer, plus the prefixes that mark aggregate frames. splitFrames
 * cuts an aggregate into single messages for MessageCodec. addChecksum and stripChecksum append
 * and verify the two-byte checksum, and isFault/toFault turn a 5-byte fault frame into a
 * PanelFaultException. PanelSession uses these for frames it sends and receives.
 */
package app.codec;

import app.core.Device;
import app.core.FrameContext;
import app.core.Messages;
import java.util.Collection;

final class FrameCodec {

    static final byte[] pingFrame, ackFrame, nakFrame,
            aggregateRequestPrefix, aggregateReplyPrefix, shortAggregateReplyPrefix;

    static {
        // The ping is a request with no body; a request from the panel is answered with a fault
        // frame, code 0 when it was taken (ack) and 1 when not (nak).
        pingFrame = FrameCodec.addChecksum(new byte[]{(byte) 0xC0});
        ackFrame = FrameCodec.addChecksum(new byte[]{(byte) 0xF0, 0, 0, 0, 0});
        nakFrame = FrameCodec.addChecksum(new byte[]{(byte) 0xF0, 0, 0, 0, 1});
        // Aggregates are message code 0x7F, with a request prefix and two reply prefixes.
        aggregateRequestPrefix = new byte[]{(byte) 0xC0, 0x7F, 0, 0, 0};
        aggregateReplyPrefix = new byte[]{(byte) 0xA0, 0x7F, 1, 0, 0};
        shortAggregateReplyPrefix = new byte[]{(byte) 0xA0, 0x7F, 0};
    }

    /**
     * Input shorter than 3 bytes, or not starting with one of the three prefixes, is passed on
     * whole as a single message.
     */
    static final void splitFrames(FrameContext context, byte[] raw, Collection<Device> out) {
        if (raw.length < 3) {
            out.add(MessageCodec.buildMessage(context, raw));
            return;
        }

        int offset = 3;
        // -96 is 0xA0 and -64 is 0xC0 as signed bytes, matching the first byte of the reply and
        // request prefixes; the parts of a request aggregate are tagged 0xC0.
        int msgType = -96;

        if (startsWith(raw, aggregateRequestPrefix, 5)) {
            offset = 5;
            msgType = -64;
        } else if (startsWith(raw, aggregateReplyPrefix, 5)) {
            offset = 5;
        } else if (!startsWith(raw, shortAggregateReplyPrefix, 3)) {
            out.add(MessageCodec.buildMessage(context, raw));
            return;
        }

        // Each part is a length followed by that many bytes. The length is a run of 0xFF bytes,
        // each adding 255, ended by a byte below 0xFF that adds its own value, so FF 05 means 260.
        // A length or body that runs past the end stops parsing, and the partial part is dropped.
        outer:
        while (offset < raw.length) {
            int length = 0;
            do {
                if ((raw[offset] & 0xFF) == 0xFF) {
                    length += 0xFF;
                    if (++offset >= raw.length)
                        break outer;
                } else {
                    length += raw[offset] & 0xFF;
                    offset++;
                    byte[] msg;
                    // a zero length announces a 4-byte fault frame
                    if (length == 0) {
                        msg = new byte[5];
                        msg[0] = (byte) 0xF0;
                        length = 4;
                    } else {
                        msg = new byte[length + 1];
                        msg[0] = (byte) msgType;
                    }
                    if (raw.length - offset < length)
                        break outer;
                    System.arraycopy(raw, offset, msg, 1, length);
                    offset += length;
                    out.add(MessageCodec.buildMessage(context, msg));
                    // Leaves the do-while after one part; the outer loop then reads the next
                    // length.
                    break;
                }
            } while (offset < raw.length);
        }
    }

    /**
     * Compares only the first len bytes; if full is shorter than len, the result is false.
     */
    static final boolean startsWith(byte[] full, byte[] prefix, int len) {
        if (full.length < len)
            return false;
        for (int i = 0; i < len; i++) {
            if (full[i] != prefix[i])
                return false;
        }
        return true;
    }

    /**
     * The extracted payload must start with 0xC0, the request type, or IllegalArgumentException is
     * thrown.
     */
    static final byte[] requestPayload(Device device, Predicate<Integer> versionMatcher) {
        byte[] msg = app.codec.MessageCodec.extractPayload(device, versionMatcher);
        if (msg[0] != (byte) 0xC0)
            throw new IllegalArgumentException(Messages.outputMessageRequired());
        return msg;
    }

    /**
     * Appends the CRC-16 of the frame big-endian: a checksum of 0x1234 becomes the bytes 12 34.
     * The two empty slots at the end are left out of the sum.
     */
    static final byte[] addChecksum(byte[] frame) {
        byte[] out = new byte[frame.length + 2];
        System.arraycopy(frame, 0, out, 0, frame.length);
        int chk = Crc16.checksum(out, 0, out.length - 2);
        out[out.length - 2] = (byte) (chk >> 8);
        out[out.length - 1] = (byte) chk;
        return out;
    }

    /**
     * Returns null for frames shorter than 3 bytes or with a bad checksum. If bit 0 of the first
     * byte is set, the last byte before the checksum gives a count of trailing bytes to drop, and
     * null is returned if less than one byte would remain. For example, 10 bytes starting C1 with
     * count 3 give 5 bytes starting C0. The low four bits of the type byte are always cleared.
     */
    static final byte[] stripChecksum(byte[] frame) {
        if (frame.length < 3)
            return null;

        int length = frame.length - 2;
        int chk = ((frame[length] & 0xFF) << 8) + (frame[length + 1] & 0xFF);
        if (Crc16.checksum(frame, 0, length) != chk)
            return null;
        if ((frame[0] & 1) != 0 && (length -= frame[length - 1] & 0xFF) < 1)
            return null;

        byte[] msg = new byte[length];
        msg[0] = (byte) (frame[0] & 0xF0);
        System.arraycopy(frame, 1, msg, 1, --length);
        return msg;
    }

    /**
     * A fault is exactly 5 bytes starting with 0xF0, the shape splitFrames builds for zero-length
     * parts.
     */
    static final boolean isFault(byte[] frame) {
        return frame.length == 5 && frame[0] == (byte) 0xF0;
    }

    static final PanelFaultException toFault(byte[] fault) {
        // Bytes 1 to 4 form a big-endian code: 00 00 00 15 gives 21, the device-offline message.
        // Codes 2, 3 and 21 get their own messages; any other code uses PanelFaultException(code,
        // null). The exception is returned, not thrown.
        int code = ((fault[1] & 0xFF) << 24) + ((fault[2] & 0xFF) << 16) + ((fault[3] & 0xFF) << 8) + (fault[4] & 0xFF);
        switch (code) {
            case 2:
                return new PanelFaultException(ErrorMessages.rpcAccessDenied(), code);
            case 3:
                return new PanelFaultException(ErrorMessages.rpcNoSuchDevice(), code);
            case 21:
                return new PanelFaultException(ErrorMessages.rpcDeviceOffline(), code);
            default:
                return new PanelFaultException(code, null);
        }
    }
}
