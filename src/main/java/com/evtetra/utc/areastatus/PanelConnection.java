/*
 * Connection to an alarm panel: createRequest builds a request by object name, callers fill it
 * with setValue, and sendRequest returns the reply, which AreaStatus identifies through
 * getDescription().getText(). getAreaProvider supplies the panel-specific operations, and
 * isConnected and close are used to stop work or tear the link down.
 */
package com.evtetra.utc.areastatus;

import app.core.Device;
import app.codec.Transport;

import com.evtetra.utc.ats.callbacks.FlagListener;
import com.evtetra.utc.model.Zone;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface PanelConnection {
    void setTimeZone(RemoteHandler timeZone);
    void setConnectionListener(FlagListener listener);

    void setResponseFilter(ResponseFilter filter);

    void setAreaProvider(AreaProvider provider);

    Transport openAggregate(String name);
    /**
     * Besides throwing, this can return a reply whose source is "fault" or some other unexpected
     * value. Callers check getDescription() before reading values from it.
     */
    Device sendRequest(Device request) throws InterruptedException, ExecutionException, TimeoutException;

    void setSessionKey(byte[] sessionKey);

    void setLinkKey(String first, String second);

    void setEventCategories(HashMap<Integer, EventCategory> map);

    void setEnabled(boolean enabled);

    boolean uploadFiles(Zone item, InputStream... inputStreams);

    Integer lookupId(String messageName);

    void setModelVersion(String model);

    /**
     * closeConnection calls this and then sets AppState.connection to null.
     */
    void close();
    void setSerial(String serial);

    void setIdMap(HashMap<String, Integer> idMap);

    EventCategory getEventCategory(Integer eventCode);

    Device[] splitAggregate(Device aggregate);

    /**
     * Each AreaStatus call that goes through the provider passes this same connection back into
     * it.
     */
    AreaProvider getAreaProvider();

    /**
     * checkAreasStatus checks this before updating each area and stops as soon as it returns
     * false.
     */
    boolean isConnected();

    /**
     * The name selects the message, e.g. "createCC.A_STATE" to open an area-state session or
     * "destroyCC.SESSION" to close one.
     */
    Device createRequest(String objectName);

    void setProtocolVersion(String version);
}
