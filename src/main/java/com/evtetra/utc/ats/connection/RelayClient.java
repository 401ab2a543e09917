/*
 * Opens a TCP connection to a relay, asks it for a panel with a one-line handshake, then passes
 * received bytes to notifyData until the client is closed. run() carries out that whole sequence
 * on its own thread and closes the socket at the end. writeBuffer is called from other threads and
 * shares only the socket that run() creates. The connecting and error fields tell the base class
 * about progress and failure.
 */
package com.evtetra.utc.ats.connection;

import android.util.Log;

import com.evtetra.utc.model.Zone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Realization of ATS communication channel through the UltraSync relay. The relay is asked for
 * the panel by its serial number (Zone.code) and password (Zone.description) in one line,
 * "CONNECT serial password"; it answers "OK", or "ERR" and its reason. After that the link carries
 * the panel's bytes both ways. All reading is done on the separated thread.
 */
public class RelayClient extends AbstractConnection {

    /**
     * The relay's host name; the setting "ultrasync.relay" (a system property) replaces it.
     */
    static final String RELAY_HOST = "relay.ultrasync.example";

    private Socket socket;

    public RelayClient(Zone endpoint) {
        super(endpoint);
    }

    private static String readLine(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads one byte at a time up to a newline, which is dropped; trim() also removes a
        // trailing carriage return. Reaching end of stream before the newline is an error.
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new IOException("The relay closed the connection.");
            }
            line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    @Override
    protected void writeBuffer(ByteBuffer buf) {
        try {
            final OutputStream out = socket.getOutputStream();
            // Writes from different threads are serialized on the stream, so one buffer's bytes
            // never interleave with another's.
            synchronized (out) {
                // Sends the remaining bytes straight from the backing array; the buffer's position
                // is not advanced.
                out.write(buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
                out.flush();
            }
        } catch (Exception e) {
            notifyError(e);
        }
    }

    @Override
    public void run() {
        connecting = true;
        try {
            socket = new Socket();
            // The port comes from endpoint.zoneType, and the connect waits up to 30 seconds.
            socket.connect(new InetSocketAddress(System.getProperty("ultrasync.relay", RELAY_HOST), endpoint.zoneType), 30000);
            socket.setSoTimeout(30000);
            final String hello = "CONNECT " + endpoint.code + " " + endpoint.description + "\n";
            socket.getOutputStream().write(hello.getBytes(StandardCharsets.UTF_8));
            final String answer = readLine(socket.getInputStream());
            if (!answer.equals("OK")) {
                // Any answer other than OK fails the connect: "ERR busy" gives the message "busy",
                // and any other text is kept whole.
                throw new IOException(answer.startsWith("ERR ") ? answer.substring(4) : answer);
            }
            // From here on, reads time out after 100 ms, so the loop regularly rechecks closed and
            // interrupts.
            socket.setSoTimeout(100);
        } catch (Exception e) {
            Log.i("UTC", "UltraSync relay: " + e.getMessage());
            error = e;
            // On this path connecting stays true and the error is only recorded; notifyError is
            // not called.
            return;
        }
        connecting = false;
        final byte[] buffer = new byte[2048];
        try {
            final InputStream in = socket.getInputStream();
            while (!closed && !Thread.interrupted()) {
                final int count;
                try {
                    count = in.read(buffer);
                } catch (SocketTimeoutException idle) {
                    continue;
                }
                if (count < 0) {
                    throw new IOException("The relay closed the connection.");
                }
                notifyData(buffer, 0, count);
            }
        } catch (Exception e) {
            error = e;
            notifyError(e);
        } finally {
            Log.i("UTC", "Closing the communication channel...");
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
