/*
 * Opens a TLS socket to the endpoint, validated against a key store holding only the given
 * certificates. It then runs the ConnectionHandshake login and session steps and afterwards
 * carries application bytes inside protobuf Envelopes. All of this happens in run on the worker
 * thread that open starts. connecting stays true until the handshake succeeds, and a failure
 * before that stores the exception in error for open to throw. After that a 50 ms loop alternates
 * a short read poll with sending one queued buffer. When the loop ends, a QUIT envelope is sent
 * and the socket closed.
 */
package com.evtetra.utc.ats.connection;

import android.util.Log;

import com.google.ProtocolMessages.BytesValue;
import com.google.ProtocolMessages.Envelope;
import com.google.protobuf.ByteString;
import com.evtetra.utc.model.Zone;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Realization of ATS communication channel based on a TLS socket. The class
 * perform all actions needed for establishing of the connection: open socket,
 * login, establish session. All work is performed on the separated thread.
 */
public class SslConnection extends AbstractConnection {

    private Socket socket;
    /**
     * Filled by writeBuffer on caller threads and drained by the worker; LinkedBlockingQueue makes the
     * hand-off thread-safe.
     */
    private final BlockingQueue<ByteBuffer> outgoing = new LinkedBlockingQueue<ByteBuffer>();
    /**
     * Bounds the TCP connect and, once an envelope has started to arrive, each read of its
     * remaining bytes.
     */
    private int connectTimeout = 30000;
    /**
     * Each stream is read once in run and closed by loadCertificate.
     */
    private final InputStream[] caStreams;

    public SslConnection(Zone endpoint,InputStream ... caStreams) {
        super(endpoint);
        this.caStreams = caStreams;
    }

    /**
     * Reads one X.509 certificate per stream and closes the stream even when parsing fails.
     */
    protected Certificate loadCertificate(InputStream source) throws IOException, CertificateException {
        CertificateFactory caf = CertificateFactory.getInstance("X.509");
        final InputStream caInput = new BufferedInputStream(source);
        Certificate ca;
        try {
            ca = caf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }
        return ca;
    }

    protected SSLSocket openSocket(TrustManagerFactory tmf) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        context.init(null, tmf.getTrustManagers(), null);
        final SSLSocket result = (SSLSocket) context.getSocketFactory().createSocket();
        result.setKeepAlive(false);
        // This 30 s read timeout covers the TLS handshake and the ConnectionHandshake steps until
        // those steps set their own.
        result.setSoTimeout(30000);
        result.connect(new InetSocketAddress(endpoint.code, endpoint.zoneType), connectTimeout);
        Log.i("UTC", "Method : OpenConnection address : " + endpoint.code);
        // Starting the handshake explicitly makes TLS and certificate failures surface here,
        // inside run's first try, rather than on the first read.
        result.startHandshake();
        return result;
    }

    protected TrustManagerFactory createTrustManagerFactory(ArrayList<Certificate> cas) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, so only the certificates added below, under
        // aliases ca0, ca1 and so on, are trusted.
        keyStore.load(null, null);
        for (int i = 0; i < cas.size(); i++) {
            keyStore.setCertificateEntry("ca"+Integer.toString(i), cas.get(i));
        }
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        return tmf;
    }

    /**
     * Unwraps the envelope's binary value and passes a copy to the listener; any failure is logged
     * and rethrown into run's loop.
     */
    protected void deliverData(Envelope message) {
        try {
            final byte[] data = message.getBinaryValue().getValue().toByteArray();
            notifyData(data, 0, data.length);
        } catch (Exception e) {
            Log.e("UTC", "Read data error", e);
            throw e;
        }
    }

    @Override
    protected void writeBuffer(ByteBuffer buf) {
        // Does not touch the socket, so data written before the link is up stays queued until the
        // loop sends it.
        outgoing.add(buf);
    }

    protected void readMessage() throws IOException {
        // A 25 ms timeout on the first byte turns the read into a poll; when nothing arrives the
        // loop goes on to write. A started envelope is read whole. Envelopes other than
        // APPLICATION_DATA are dropped; the end of the stream ends the link.
        socket.setSoTimeout(25);
        // A new wrapper is made on each call. The pushed-back byte is consumed by parseFrom on the
        // same wrapper in this call, so no byte is lost between calls.
        final PushbackInputStream in = new PushbackInputStream(socket.getInputStream());
        try {
            final int first = in.read();
            if (first < 0) {
                // EOFException propagates out of the loop, where it is stored in error and
                // reported to the listener.
                throw new EOFException();
            }
            in.unread(first);
        } catch (SocketTimeoutException e) {
            return;
        }
        // Once the first byte is in, the rest of the envelope gets the longer timeout instead of
        // 25 ms.
        socket.setSoTimeout(connectTimeout);
        final Envelope message = Envelope.parseFrom(in);
        if (message != null && message.getType() == Envelope.MessageType.APPLICATION_DATA) {
            deliverData(message);
        }
    }

    protected void writeMessage() throws IOException {
        if (!outgoing.isEmpty()) {
            // One buffer is sent per pass, so with the 50 ms sleep, 10 queued buffers take about
            // half a second to go out.
            final ByteBuffer data = outgoing.remove();
            // ByteString.copyFrom copies the buffer's remaining bytes, so later changes to the
            // source array no longer affect what is sent.
            final BytesValue payload = BytesValue.newBuilder().setValue(ByteString.copyFrom(data)).build();
            final Envelope message = Envelope.newBuilder()
                    .setType(Envelope.MessageType.APPLICATION_DATA)
                    .setBinaryValue(payload).build();
            message.writeDelimitedTo(socket.getOutputStream());
        }
    }

    @Override
    public void run() {
        connecting = true;
        try {
            ArrayList<Certificate> cas = new ArrayList<Certificate>();
            for (InputStream stream : caStreams) {
                cas.add(loadCertificate(stream));
            }
            socket = openSocket(createTrustManagerFactory(cas));
            // The endpoint's group, icon and color are passed as user, password and device id.
            final ConnectionHandshake auth =
                    new ConnectionHandshake(socket, endpoint.group, endpoint.icon, endpoint.color);
            auth.runSteps();
        } catch (Exception e) {
            // The socket is open already when login or the session request fails.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            socket = null;
            error = e;
            return;
        }
        // Cleared only after both handshake steps succeed, so open returns only once the remote
        // session is established.
        connecting = false;
        try {
            while (!Thread.interrupted()) {
                try {
                    // A swallowed InterruptedException clears the interrupt flag, so after close
                    // it is the closed check below that ends the loop.
                    Thread.sleep(50);
                } catch (Exception e) {}
                if (closed) {
                    break;
                }
                readMessage();
                writeMessage();
            }
        } catch (Exception e) {
            // Errors after the connect go to the listener as well, since open is no longer waiting
            // on error.
            error = e;
            notifyError(e);
        } finally {
            Log.i("UTC", "Closing the communication channel...");
        }
        try {
            // QUIT is attempted however the loop ended; sendQuit catches its own failures.
            ConnectionHandshake.sendQuit(socket);
        } catch (Exception e) {
            error = e;
        }
        try {
            socket.close();
        } catch (Exception e) {
            error = e;
        }
    }
}
