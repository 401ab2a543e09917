package app.codec;

import app.core.Device;
import app.core.FrameContext;
import app.core.Messages;
import java.util.Collection;

final class FrameCodec {

    static final byte[] emptyFrame, emptyFrameB, emptyFrameC,
            prefixA, prefixB, prefixC;

    static {
        // The ping is a request with no body; a request from the panel is answered with a fault
        // frame, code 0 when it was taken (ack) and 1 when not (nak).
        emptyFrame = FrameCodec.addChecksum(new byte[]{(byte) 0xC0});
        emptyFrameB = FrameCodec.addChecksum(new byte[]{(byte) 0xF0, 0, 0, 0, 0});
        emptyFrameC = FrameCodec.addChecksum(new byte[]{(byte) 0xF0, 0, 0, 0, 1});
        // Aggregates are message code 0x7F: A carries requests, B and C replies.
        prefixA = new byte[]{(byte) 0xC0, 0x7F, 0, 0, 0};
        prefixB = new byte[]{(byte) 0xA0, 0x7F, 1, 0, 0};
        prefixC = new byte[]{(byte) 0xA0, 0x7F, 0};
    }

    static final void splitFrames(FrameContext context, byte[] raw, Collection<Device> out) {
        if (raw.length < 3) {
            out.add(MessageCodec.buildMessage(context, raw));
            return;
        }

        int offset = 3;
        int msgType = -96;

        if (startsWith(raw, prefixA, 5)) {
            offset = 5;
            msgType = -64;
        } else if (startsWith(raw, prefixB, 5)) {
            offset = 5;
        } else if (!startsWith(raw, prefixC, 3)) {
            out.add(MessageCodec.buildMessage(context, raw));
            return;
        }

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
                    break;
                }
            } while (offset < raw.length);
        }
    }

    static final boolean startsWith(byte[] full, byte[] prefix, int len) {
        if (full.length < len)
            return false;
        for (int i = 0; i < len; i++) {
            if (full[i] != prefix[i])
                return false;
        }
        return true;
    }

    static final byte[] readFrame(Device device, Predicate<Integer> i) {
        byte[] msg = app.codec.MessageCodec.extractPayload(device, i);
        if (msg[0] != (byte) 0xC0)
            throw new IllegalArgumentException(Messages.outputMessageRequired());
        return msg;
    }

    static final byte[] addChecksum(byte[] i) {
        byte[] out = new byte[i.length + 2];
        System.arraycopy(i, 0, out, 0, i.length);
        int chk = Crc16.checksum(out, 0, out.length - 2);
        out[out.length - 2] = (byte) (chk >> 8);
        out[out.length - 1] = (byte) chk;
        return out;
    }

    static final byte[] stripChecksum(byte[] i) {
        if (i.length < 3)
            return null;

        int length = i.length - 2;
        int chk = ((i[length] & 0xFF) << 8) + (i[length + 1] & 0xFF);
        if (Crc16.checksum(i, 0, length) != chk)
            return null;
        if ((i[0] & 1) != 0 && (length -= i[length - 1] & 0xFF) < 1)
            return null;

        byte[] msg = new byte[length];
        msg[0] = (byte) (i[0] & 0xF0);
        System.arraycopy(i, 1, msg, 1, --length);
        return msg;
    }

    static final boolean isAck(byte[] i) {
        return i.length == 5 && i[0] == (byte) 0xF0;
    }

    static final PanelFaultException toError(byte[] ack) {
        int code = ((ack[1] & 0xFF) << 24) + ((ack[2] & 0xFF) << 16) + ((ack[3] & 0xFF) << 8) + (ack[4] & 0xFF);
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
