/*
 * Implements the area reads the drivers share. Each sends one request per area or per page through
 * a PanelConnection and checks the reply's description text before reading fields. Subclasses
 * supply the area count, which fetchAreaEvents uses to scan the area flags. fetchZones and
 * applyZoneStates work as a pair: fetchZones opens a session and reads the alarm pages.
 * applyZoneStates then acknowledges alarms using the id held in AppState.openSessionId, not an id
 * passed to it.
 */
package com.evtetra.utc.ats.driver;

import android.annotation.SuppressLint;

import app.core.Device;
import com.evtetra.utc.areastatus.AreaProvider;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.ats.callbacks.SessionHelper;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.model.AreaCapabilities;
import com.evtetra.utc.model.LogEntry;
import com.evtetra.utc.model.SystemEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Base of the per-model drivers: the area, zone and alarm reads that every model makes the same
 * way, one request per area.
 */
public abstract class AbstractAreaProvider implements AreaProvider {
  /**
   * The model the driver was registered for, e.g. "ATS1000".
   */
  protected final String label;

  protected AbstractAreaProvider(String model) {
    this.label = model;
  }

  protected abstract int getAreaCount();

  /**
   * The user's privileges for one area from a return.privileges reply.
   */
  protected static AreaCapabilities readPrivileges(Device reply) {
    // Reads six privilege flags, each from index 0 of its field, into a new AreaCapabilities.
    AreaCapabilities privileges = new AreaCapabilities();
    privileges.canFullSet = (Boolean) reply.getValue("UGP_FULLSET", 0, Boolean.class);
    privileges.canPartSet = (Boolean) reply.getValue("UGP_PARTSET", 0, Boolean.class);
    privileges.canUnset = (Boolean) reply.getValue("UGP_UNSET", 0, Boolean.class);
    privileges.canInhibit = (Boolean) reply.getValue("UGP_INHIBIT", 0, Boolean.class);
    privileges.canIsolate = (Boolean) reply.getValue("UGP_ISOLATE", 0, Boolean.class);
    privileges.canForcedSet = (Boolean) reply.getValue("UGP_FSET", 0, Boolean.class);
    return privileges;
  }

  /**
   * The zones that keep the session's areas from setting, read page by page. Each event's order
   * is the first of the areas it belongs to.
   */
  @Override
  public List<SystemEvent> fetchAreaEvents(PanelConnection connection, int sessionId)
      throws InterruptedException, ExecutionException, TimeoutException {
    List<SystemEvent> events = new ArrayList<>();
    // The first page is requested with next = 0 and every later one with next = 1. Reading stops
    // at the first reply whose description is not return.sysevent.
    Device reply = nextPage(connection, "fnCC.A_STATE_GET_INH", sessionId, 0);
    while (reply.getDescription().getText().equals("return.sysevent")) {
      SystemEvent event = new SystemEvent(reply);
      // Counting down and overwriting means the lowest flagged area wins: with areas 2 and 5 set,
      // order ends as 2. With no area set, order keeps the value the SystemEvent constructor gave
      // it.
      for (int area = getAreaCount(); area >= 1; area--) {
        if ((Boolean) reply.getValue("area." + area, 0, Boolean.class)) {
          event.order = area;
        }
      }
      events.add(event);
      reply = nextPage(connection, "fnCC.A_STATE_GET_INH", sessionId, 1);
    }
    return events;
  }

  private static Device nextPage(PanelConnection connection, String name, int sessionId, int next)
      throws InterruptedException, ExecutionException, TimeoutException {
    Device request = connection.createRequest(name);
    request.setValue("sessionID", 0, sessionId);
    request.setValue("next", 0, next);
    return connection.sendRequest(request);
  }

  /**
   * Loads the names of the 16 zones from firstZone on into AppState.zoneNames.
   */
  @Override
  public void loadZoneNames(PanelConnection connection, int firstZone)
      throws InterruptedException, ExecutionException, TimeoutException {
    Device request = connection.createRequest("select.ZoneNames");
    request.setValue("index", 0, firstZone);
    Device reply = connection.sendRequest(request);
    if (reply.getDescription().getText().equals("return.ZoneNames")) {
      // Names are 1-based in the reply: with firstZone 17, name index 1 becomes zone 17 and index
      // 16 becomes zone 32. A reply of any other kind leaves the map unchanged.
      for (int i = 1; i <= 16; i++) {
        AppState.zoneNames.put(firstZone + i - 1, (String) reply.getValue("name", i, String.class));
      }
    }
  }

  @Override
  @SuppressLint("UseSparseArrays")
  public HashMap<Integer, AreaCapabilities> fetchAreaDetails(PanelConnection connection, List<Integer> areaIds)
      throws InterruptedException, ExecutionException, TimeoutException {
    HashMap<Integer, AreaCapabilities> details = new HashMap<>();
    // Areas are asked one at a time. An area whose reply is not return.privileges is left out of
    // the map, and a request that throws ends the whole call.
    for (int area : areaIds) {
      Device request = connection.createRequest("get.privileges");
      request.setValue("areaID", 0, area);
      Device reply = connection.sendRequest(request);
      if (reply.getDescription().getText().equals("return.privileges")) {
        details.put(area, readPrivileges(reply));
      }
    }
    return details;
  }

  /**
   * A failed request leaves its area out; the caller keeps that area's earlier state.
   */
  @Override
  @SuppressLint("UseSparseArrays")
  public HashMap<Integer, Device> fetchRawStates(PanelConnection connection, List<Integer> areaIds) {
    HashMap<Integer, Device> states = new HashMap<>();
    for (int area : areaIds) {
      try {
        Device request = connection.createRequest("getSTAT.AREA");
        request.setValue("objectID", 0, area);
        Device reply = connection.sendRequest(request);
        if (reply.getDescription().getText().equals("returnSTAT.AREA")) {
          states.put(area, reply);
        }
      } catch (Exception e) {
        return states;
      }
    }
    return states;
  }

  /**
   * The alarms of an area that wait for confirmation. Opens the session that applyZoneStates
   * confirms them in and AreaStatus.applyZones closes; null when it can't be opened.
   */
  @Override
  public ArrayList<LogEntry> fetchZones(PanelConnection connection, int areaIndex) {
    Device open = connection.createRequest("createCC.A_ALARMS");
    open.setValue("area." + areaIndex, 0, true);
    // A negative id means the session could not be opened.
    int sessionId = SessionHelper.openSession(connection, open);
    if (sessionId < 0) {
      return null;
    }
    ArrayList<LogEntry> alarms = new ArrayList<>();
    try {
      Device reply = nextPage(connection, "fnCC.A_ALARMS_GET", sessionId, 0);
      while (reply.getDescription().getText().equals("return.alarm")) {
        LogEntry alarm = new LogEntry();
        // Some fields are read twice with different types, such as timeStamp as a Date and as a
        // Long, and event_ID and event_source as both number and text, each into its own LogEntry
        // field.
        alarm.eventCode = (Integer) reply.getValue("unique_id", 0, Integer.class);
        alarm.date = (Date) reply.getValue("timeStamp", 0, Date.class);
        alarm.timestamp = (Long) reply.getValue("timeStamp", 0, Long.class);
        alarm.category = (Integer) reply.getValue("event_ID", 0, Integer.class);
        alarm.text = (String) reply.getValue("event_ID", 0, String.class);
        alarm.area = (Integer) reply.getValue("event_source", 0, Integer.class);
        alarm.label = (String) reply.getValue("event_source", 0, String.class);
        alarm.zone = (Integer) reply.getValue("source_ID", 0, Integer.class);
        alarm.user = (Integer) reply.getValue("Area", 0, Integer.class);
        alarms.add(alarm);
        reply = nextPage(connection, "fnCC.A_ALARMS_GET", sessionId, 1);
      }
    } catch (Exception e) {
      return null;
    }
    return alarms;
  }

  /**
   * Confirms each alarm in the session fetchZones opened.
   */
  @Override
  public void applyZoneStates(PanelConnection connection, List<LogEntry> zones) {
    for (LogEntry zone : zones) {
      Device request = connection.createRequest("fnCC.A_ALARMS_ACK");
      // Every acknowledgement uses AppState.openSessionId rather than a value passed in.
      request.setValue("sessionID", 0, AppState.openSessionId);
      request.setValue("unique_id", 0, zone.eventCode);
      try {
        connection.sendRequest(request);
      } catch (Exception e) {
        // The first failed acknowledgement stops the loop and is rethrown unchecked; the requests
        // before it have already been sent.
        throw new IllegalStateException(e);
      }
    }
  }
}
