/*
 * Runs the login-then-session exchange on an already connected socket before application data
 * flows. Each step writes one protobuf Envelope with writeDelimitedTo. awaitStep then reads
 * Envelopes under that step's socket timeout until checkResponse returns true. checkResponse
 * throws on an unexpected type or status, which aborts runSteps. Steps run in list order, so the
 * remote session request goes out only after the login reply is OK. sendQuit is a separate static
 * call for ending the server session.
 */
package com.evtetra.utc.ats.connection;

import android.util.Log;

import com.google.ProtocolMessages.Account;
import com.google.ProtocolMessages.Credentials;
import com.google.ProtocolMessages.Envelope;
import com.google.ProtocolMessages.Request;
import com.google.ProtocolMessages.Resolution;
import com.google.ProtocolMessages.Session;
import com.google.ProtocolMessages.TextPayload;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Performs handshaking with server: login and remote session request.
 * Throws exceptions if handshaking failed.
 */
class ConnectionHandshake {
    /**
     * Filled once by the constructor with login first and session request second; runSteps relies
     * on this order.
     */
    private final ArrayList<HandshakeStep> steps;
    private final Socket socket;
    private String user;
    private String password;
    private String deviceId;

    /**
     * Expects exactly one reply; any type other than STATUS or any status other than OK throws, so
     * login never waits for a second message.
     */
    private class LoginStep implements HandshakeStep {
        private final String user;
        private final String password;

        public LoginStep(String user, String password) {
            this.user = user;
            this.password = password;
        }

        private Envelope buildRequest() {
            final Resolution resolution = Resolution.newBuilder().setWidth(1).setHeight(0).build();
            final Credentials credentials = Credentials.newBuilder().setUsername(user).setPassword(password).build();
            final Session session = Session.newBuilder().setResolution(resolution).setCredentials(credentials).build();
            return Envelope.newBuilder().setType(Envelope.MessageType.LOGIN).setSession(session).build();
        }

        @Override
        public int getTimeout() {
            // Each read while waiting for the login reply may block up to 15 s before a
            // SocketTimeoutException ends the handshake.
            return 15000;
        }

        @Override
        public void sendRequest(Socket socket) throws IOException {
            final Envelope message = buildRequest();
            message.writeDelimitedTo(socket.getOutputStream());
            Log.i("RemoteLink", "Connecting to server...");
        }

        @Override
        public boolean checkResponse(Envelope message) throws Exception {
            if (message.getType() != Envelope.MessageType.STATUS) {
                Log.i("RemoteLink", "Connecting to server...wrong message " + message.getType().toString());
                throw new Exception("Unexpected message type " + message.getType().toString());
            }
            final Request request = message.getRequest();
            if (request.getStatus() != Request.Status.OK) {
                    Log.i("RemoteLink", "Connecting to server...wrong " + request.getStatus().toString());
                throw new Exception("Incorrect status " + request.getStatus().toString());
            }
            Log.i("RemoteLink", "Connecting to server...ok");
            return true;
        }
    }

    /**
     * A PROCESSING status is an interim reply: checkResponse returns false and awaitStep reads
     * again. For example, two PROCESSING replies followed by OK take three reads.
     */
    private class RemoteSessionStep implements HandshakeStep {
        private final String deviceId;

        public RemoteSessionStep(String deviceId) {
            this.deviceId = deviceId;
        }

        private Envelope buildRequest() {
            final Account account = Account.newBuilder().setName(deviceId).setAlias("utc_ats_advanced_mibus").build();
            return Envelope.newBuilder().setType(Envelope.MessageType.REMOTE_SESSION_REQUEST).setAccount(account).build();
        }

        @Override
        public int getTimeout() {
            // The 40 s limit applies to each read separately, so each PROCESSING reply restarts it
            // and the total wait has no fixed bound.
            return 40000;
        }

        @Override
        public void sendRequest(Socket socket) throws IOException {
            final Envelope message = buildRequest();
            message.writeDelimitedTo(socket.getOutputStream());
            Log.i("RemoteLink", "Connecting to panel...");
        }

        @Override
        public boolean checkResponse(Envelope message) throws Exception {
            if (message.getType() != Envelope.MessageType.STATUS) {
                Log.i("RemoteLink", "Connecting to panel...wrong message " + message.getType().toString());
                throw new Exception("Unexpected message type " + message.getType().toString());
            }
            final Request request = message.getRequest();
            if (request.getStatus() == Request.Status.OK) {
                Log.i("RemoteLink", "Connecting to panel...ok");
                return true;
            } else if (request.getStatus() != Request.Status.PROCESSING) {
                    Log.i("RemoteLink", "Connecting to panel...wrong " + request.getStatus().toString());
                throw new Exception("Incorrect status " + request.getStatus().toString());
            }
            Log.i("RemoteLink", "Connecting to panel...processing");
            return false;
        }
    }

    public ConnectionHandshake(Socket socket, String user, String password, String deviceId) {
        this.socket = socket;
        this.user = user;
        this.password = password;
        this.deviceId = deviceId;
        steps = new ArrayList<HandshakeStep>();
        initSteps();
    }

    private void initSteps() {
        steps.add(new LoginStep(user, password));
        steps.add(new RemoteSessionStep(deviceId));
    }

    /**
     * The timeout is set again before each read because another step may have changed it. A read
     * that times out throws SocketTimeoutException out through runSteps.
     */
    private void awaitStep(HandshakeStep step) throws Exception {
        while (true) {
            Envelope answer;
            Log.i("RemoteLink", "Read data...");
            socket.setSoTimeout(step.getTimeout());
            answer = Envelope.parseFrom(socket.getInputStream());
            if (step.checkResponse(answer)) {
                break;
            }
        }
    }

    /**
     * Makes a best-effort attempt: it waits up to 10 s for a reply and logs every failure instead
     * of throwing. Only a STATUS reply is logged.
     */
    public static void sendQuit(Socket socket) {
        final TextPayload payload = TextPayload.newBuilder().setText("close connection").build();
        final Envelope message = Envelope.newBuilder().setType(Envelope.MessageType.QUIT).setTextPayload(payload).build();
        try {
            socket.setSoTimeout(10000);
            message.writeDelimitedTo(socket.getOutputStream());
            Log.i("UTC", "Quit from the message is sended");
            final Envelope quit = Envelope.parseFrom(socket.getInputStream());
            if(quit.getType() == Envelope.MessageType.STATUS){
                Log.i("UTC", "Status from the quit message " + quit.getRequest().getStatus().toString());
            }
        } catch (Exception e) {
            Log.i("UTC", "CloseConnection " + e.getLocalizedMessage());
        }
    }

    /**
     * The first exception from any step ends the run and reaches the caller. The socket is left
     * open, and SslConnection closes it on that path.
     */
    public void runSteps() throws Exception {
        for (int i = 0; i < steps.size(); i++) {
            final HandshakeStep step = steps.get(i);
            step.sendRequest(socket);
            awaitStep(step);
        }
    }

    /**
     * Contract for a step: checkResponse returns true to finish, false to read one more message,
     * or throws to abort the handshake.
     */
    private interface HandshakeStep {
        public int getTimeout();

        public void sendRequest(Socket socket) throws IOException;

        public boolean checkResponse(Envelope message) throws Exception;
    }
}
