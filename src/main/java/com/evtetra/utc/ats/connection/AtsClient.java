/*
 * Adapts a SecureChannel session to the PanelConnection interface. The constructors take the codec
 * from CodecInfo, set its charset and optionally its protocol value, and wire the session so that
 * incoming panel messages reach tryHandle and session errors reach a logger. sendRequest sends one
 * Device at a time under lock and blocks for the reply. A timeout reports the link as lost through
 * the FlagListener, and a PanelFaultException becomes a local "fault" message. Tables for event
 * categories and message ids are replaced whole by their setters, and unknown keys get defaults.
 * attach hands the session the Channel that carries the bytes.
 */
package com.evtetra.utc.ats.connection;

import android.util.Log;

import app.codec.PanelFaultException;
import app.codec.SecureChannel;
import app.codec.TimerMode;
import app.codec.Transport;
import app.core.Channel;
import app.core.CodecInfo;
import app.core.EventSource;
import app.core.Device;
import app.core.EnabledListener;
import app.core.ErrorListener;
import app.core.MessageCodec;
import app.core.RequestListener;
import app.core.TimingSettings;
import com.evtetra.utc.areastatus.AreaProvider;
import com.evtetra.utc.areastatus.EventCategory;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.areastatus.RemoteHandler;
import com.evtetra.utc.areastatus.ResponseFilter;
import com.evtetra.utc.ats.callbacks.FlagListener;
import com.evtetra.utc.ats.callbacks.RefreshFlags;
import com.evtetra.utc.model.Zone;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AtsClient implements EnabledListener, RequestListener, ErrorListener, PanelConnection {

    /**
     * Maps a status code to its category. setEventCategories replaces it whole, and
     * getEventCategory answers Other for codes it lacks.
     */
    private final HashMap<Integer, EventCategory> statusCodes = new HashMap<Integer, EventCategory>();
    /**
     * Maps a message name to an id. setIdMap replaces it whole, and lookupId answers 0 for names
     * it lacks.
     */
    private final HashMap<String, Integer> messageCodes = new HashMap<String, Integer>();
    private String protocolVersion = "1.0";
    private String modelVersion = "";
    private SecureChannel session = null;
    /**
     * Passed to sendAsync as the request timeout. sendRequest waits on the future one second
     * longer than this, 21000 ms with the default.
     */
    private int timeoutMillis = 20000;
    private int priority = 0;
    private AreaProvider areaProvider = null;
    private RemoteHandler timeZone = null;
    private MessageCodec codec;
    private FlagListener disconnectListener = null;
    private ResponseFilter messageFilter = null;
    /**
     * Changed only by setEnabled and read only by isConnected; session enable events in
     * onEnabledChanged do not update it.
     */
    private boolean enabled = false;
    /**
     * Held for the whole send and wait in sendRequest, so concurrent callers queue and each may
     * block up to timeoutMillis + 1000 ms.
     */
    private Object lock = new Object();

    /**
     * Registered by both constructors as the session's error listener; it only logs the cause.
     */
    private class ExceptionLogger implements ErrorListener {
        @Override
        public void onFailure(EventSource source, Throwable cause) {
            Log.i("UTC", "Exception ", cause);
        }
    }

    /**
     * The charset is fixed to ISO-8859-2 here; the other constructor takes its name.
     */
    public AtsClient(CodecInfo codecInfo, boolean withProto,TimerMode timerMode) {
        codec = codecInfo.getCodec();
        codec.setCharset(Charset.forName("ISO-8859-2"));
        if (withProto) {
            // Encodes the default protocol version "1.0"; setProtocolVersion overwrites it later.
            codec.setContextValue("protocol", 0, protocolVersion);
        }
        session = new SecureChannel(timerMode);
        session.setCodec(codec);
        session.setRequestListener(this);
        session.setErrorListener(new ExceptionLogger());
    }

    /**
     * Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException for a bad
     * name, before any session is created.
     */
    public AtsClient(CodecInfo codecInfo, boolean withProto,TimerMode timerMode, String charSetName) {
        codec = codecInfo.getCodec();
        codec.setCharset(Charset.forName(charSetName));
        if (withProto) {
            codec.setContextValue("protocol", 0, protocolVersion);
        }
        session = new SecureChannel(timerMode);
        session.setCodec(codec);
        session.setRequestListener(this);
        session.setErrorListener(new ExceptionLogger());
    }

    @Override
    public Device sendRequest(Device source) throws InterruptedException, ExecutionException, TimeoutException {
        Device response;
        try {
            synchronized (lock) {
                Log.i("UTC", "Request : " + source.getDescription().getText());
                response = (Device) session.sendAsync(source, timeoutMillis, priority, null).get(timeoutMillis + 1000, TimeUnit.MILLISECONDS);
                Log.i("UTC", "Response : " + response.getDescription().getText());
            }
        } catch (TimeoutException e) {
            Log.i("UTC", "tmeout...");
            if (disconnectListener != null) {
                // Makes the same onStateChanged(true) call that onEnabledChanged makes when the
                // session reports itself disabled.
                disconnectListener.onStateChanged(true);
            }
            // The session is marked active again after the timeout has been reported, and the
            // TimeoutException still reaches the caller.
            session.setActive(true);
            throw new TimeoutException();
        } catch (PanelFaultException ex) {
            Log.i("UTC", "AtsFault : " + ex.currentSession());
            // The fault is returned as an ordinary reply: a "fault" Device from the codec whose
            // faultCode field holds ex.currentSession(). Callers must inspect the name to tell it
            // apart.
            response = createRequest("fault");
            response.setValue("faultCode", 0, ex.currentSession());
        }
        return response;
    }

    @Override
    public Device createRequest(String name) {
        Log.i("UTC", "Created message : " + name);
        // Builds the Device by passing the name to the codec's parse. The fault path in
        // sendRequest relies on it for its "fault" message.
        return codec.parse(name);
    }

    @Override
    public EventCategory getEventCategory(Integer statusCode) {
        // A null or unknown code gives EventCategory.Other rather than null.
        if (statusCodes.containsKey(statusCode))
            return statusCodes.get(statusCode);
        return EventCategory.Other;
    }

    public void attach(Channel channel, boolean closeOnFinish) {
        session.attach(channel, closeOnFinish);
    }

    @Override
    public void onFailure(EventSource source, Throwable cause) {
        Log.i("UTC", "Error from listener", cause);
    }

    @Override
    public void onEnabledChanged(EventSource source, boolean enabled) {
        Log.i("UTC", "connection state...");
        try {
            // Only a change to disabled is acted on. Keep-alive is cleared only when a disconnect
            // listener is set, and any exception here is swallowed.
            if (!enabled) {
                if (disconnectListener == null) {
                    Log.i("UTC", "Close notify is null");
                } else {
                    Log.i("UTC", "Close notification...");
                    disconnectListener.onStateChanged(true);
                    session.setKeepAlive(TimingSettings.EMPTY);
                }
            }
        } catch (Exception ex) {}
    }

    @Override
    public void setConnectionListener(FlagListener listener) {
        disconnectListener = listener;
    }

    @Override
    public void setTimeZone(RemoteHandler timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void setResponseFilter(ResponseFilter filter) {
        messageFilter = filter;
    }

    @Override
    public void setAreaProvider(AreaProvider areaProvider) {
        this.areaProvider = areaProvider;
    }

    @Override
    public void setLinkKey(String first, String second) {
        // Both strings are combined by SecureChannel.packStrings into the single value the session
        // takes as its link key.
        session.setLinkKey(SecureChannel.packStrings(first, second));
    }

    @Override
    public void setEventCategories(HashMap<Integer, EventCategory> values) {
        statusCodes.clear();
        statusCodes.putAll(values);
    }

    @Override
    public void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    public void setSessionKey(byte[] sessionKey) {
        session.setSessionKey(sessionKey);
    }

    @Override
    public boolean isConnected() {
        return enabled;
    }

    @Override
    public boolean tryHandle(EventSource source, Device message) {
        // Only a message the filter accepts and answers with null counts as unhandled; unfiltered
        // messages count as handled. A filter's answer goes back to the panel.
        boolean result = true;
        Log.i("UTC", "Message : " + message.getDescription().getText());
        // The COS message is handed to RefreshFlags on a new thread, so this callback returns at
        // once; it counts as handled.
        if (message.getDescription().getText().equals("msgCOS.ALL")) {
            Log.i("UTC", "MSG COS...");
            new Thread(new RefreshFlags(this, message)).start();
            Log.i("UTC", "Send confirmation...");
        } else if (messageFilter != null && messageFilter.accepts(message)) {
            Device answer = messageFilter.filterResponse(message);
                if (answer == null){
                    result = false;
                } else {
                    // The filter's answer goes back through the session in reply to the incoming
                    // message.
                    session.reply(answer);
                }
        }

        return result;
    }

    @Override
    public boolean uploadFiles(Zone topic, InputStream... inputStreams) {
        return false;
    }

    @Override
    public Transport openAggregate(String name) {
        // Returns a Transport that collects items into one aggregate message; MessageBatcher
        // builds its batches with it.
        return SecureChannel.openAggregate(codec, name);
    }

    @Override
    public void close() {
        try {
            Log.i("UTC", "Close panel...");
            disconnectListener = null;
            session.setKeepAlive(TimingSettings.EMPTY);
            session.close();
        } catch (Exception e) {
            Log.e("UTC", "Error during close...", e);
        }
    }

    @Override
    public void setIdMap(HashMap<String, Integer> values) {
        messageCodes.clear();
        messageCodes.putAll(values);
    }

    @Override
    public Device[] splitAggregate(final Device aggregate) {
        // Undoes openAggregate on a reply. MessageBatcher advances through its queue by the number
        // of items returned.
        return SecureChannel.flatten(aggregate);
    }

    @Override
    public AreaProvider getAreaProvider() {
        return areaProvider;
    }

    /**
     * Setting protocol version to message codec.
     */
    @Override
    public void setProtocolVersion(String value) {
        // The log shows the old value, since it runs before the assignment. The codec value is set
        // even when the constructor was given withProto false.
        Log.i("UTS", "Set protocol version... " + this.protocolVersion);
        protocolVersion = value;
        codec.setContextValue("protocol", 0, protocolVersion);
    }

    @Override
    public Integer lookupId(String messageName) {
        // Unknown names give 0 rather than null.
        if (messageCodes.containsKey(messageName))
            return messageCodes.get(messageName);
        return 0;
    }

    /**
     * Setting model version to message codec.
     */
    @Override
    public void setModelVersion(String value) {
        // As with the protocol version, the log shows the value being replaced.
        Log.i("UTS", "Set model version... " + modelVersion);
        modelVersion = value;
        codec.setContextValue("model", 0, modelVersion);
    }

    @Override
    public void setSerial(String serial) {
        session.setSerial(serial);
    }

    public void runPing() {
        // Keep-alive stays on until close or a disable event replaces it with
        // TimingSettings.EMPTY.
        TimingSettings settings = new TimingSettings(10000,2000,5);
        Log.i("UTC", "runPing: " + Integer.toString(settings.getPeriod()));
        session.setKeepAlive(settings);
    }
}
