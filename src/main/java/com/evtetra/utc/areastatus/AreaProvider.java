/*
 * Declares the panel-specific operations that a PanelConnection hands out through
 * getAreaProvider() and accepts through setAreaProvider(). AreaStatus uses fetchRawStates for its
 * bulk area refresh, and fetchZones and applyZoneStates for zone lists; each of these is called
 * with the same connection the provider was taken from.
 */
package com.evtetra.utc.areastatus;

import app.core.Device;
import app.codec.TimerMode;

import android.app.Activity;

import com.evtetra.utc.model.AreaCapabilities;
import com.evtetra.utc.model.LogEntry;
import com.evtetra.utc.model.SystemEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface AreaProvider {
    List<Integer> listAreaIds(PanelConnection panelConnection) throws InterruptedException, ExecutionException, TimeoutException;
    List<SystemEvent> fetchAreaEvents(PanelConnection connection, int sessionId) throws InterruptedException, ExecutionException, TimeoutException;

    void changeSessionKey(Device description, String linkKey, PanelConnection panelConnection) throws InterruptedException, ExecutionException, TimeoutException;
    void loadZoneNames(PanelConnection panelConnection, int firstZone) throws InterruptedException, ExecutionException, TimeoutException;

    InputStream openAsset(Activity context) throws IOException;

    String getProtocolVersion(String serial);
    boolean isSupported(String serial);

    HashMap<Integer, EventCategory> getEventTypes();
    HashMap<String, Integer> getIdMap();

    void loadAreaNames(PanelConnection panelConnection, HashMap<Integer, String> areaNames) throws Exception;

    HashMap<Integer, AreaCapabilities> fetchAreaDetails(PanelConnection panelConnection, List<Integer> areaNumbers) throws InterruptedException, ExecutionException, TimeoutException;

    /**
     * checkAreasStatus passes the ids of the areas to refresh and looks up each returned Device by
     * its area id, reading objectID and the AREV_* flags; if this throws, the caller logs it and
     * updates no area.
     */
    HashMap<Integer, Device> fetchRawStates(PanelConnection panelConnection, List<Integer> areaIds);

    /**
     * loadZones hands this list straight back and returns null instead if this throws.
     */
    ArrayList<LogEntry> fetchZones(PanelConnection panelConnection, int areaIndex);
    /**
     * applyZones always closes the session with SessionHelper.closeSession after this, whether it
     * returned or threw.
     */
    void applyZoneStates(PanelConnection panelConnection, List<LogEntry> zones);

    TimerMode getTimerMode();
}
