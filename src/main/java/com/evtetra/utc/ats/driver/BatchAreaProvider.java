/*
 * Reads privileges and area states for many areas at once. batch() builds one request per area,
 * hands them all to a MessageBatcher, sends them together and collects the replies. Each reply is
 * matched back to its area by the id field it carries, not by its position in the list.
 */
package com.evtetra.utc.ats.driver;

import android.annotation.SuppressLint;

import app.codec.TimerMode;
import app.core.Device;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.ats.connection.MessageBatcher;
import com.evtetra.utc.model.AreaCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Area provider for ATS4500 panels, whose 16 areas are read through aggregate requests
 * (call.Aggregate) rather than one request per area.
 */
public class BatchAreaProvider extends AdvancedDriver {

  public BatchAreaProvider(String model) {
    super(model);
  }

  @Override
  protected int getAreaCount() {
    return 16;
  }

  @Override
  public TimerMode getTimerMode() {
    return TimerMode.ATSx500;
  }

  private static List<Device> batch(PanelConnection panel, String name, String field, List<Integer> areaIds) {
    MessageBatcher batcher = new MessageBatcher(panel);
    for (int area : areaIds) {
      Device request = panel.createRequest(name);
      request.setValue(field, 0, area);
      batcher.addMessage(request);
    }
    // All requests go out in one sendAll call before any result is read.
    batcher.sendAll();
    List<Device> replies = new ArrayList<>();
    for (int i = 0; i < batcher.getResultCount(); i++) {
      replies.add(batcher.getResult(i));
    }
    return replies;
  }

  /**
   * Area ids run from 1 to count inclusive, so count 16 gives 1 through 16.
   */
  private static List<Integer> allAreas(int count) {
    List<Integer> areas = new ArrayList<>();
    for (int i = 1; i <= count; i++) {
      areas.add(i);
    }
    return areas;
  }

  @Override
  public List<Integer> listAreaIds(PanelConnection panel) {
    List<Integer> areaIds = new ArrayList<>();
    // Asks about every area the model has and keeps those whose privileges allow reading the area
    // state; a reply of any other kind drops its area.
    for (Device reply : batch(panel, "get.privileges", "areaID", allAreas(getAreaCount()))) {
      if (reply.getDescription().getText().equals("return.privileges") && readPrivileges(reply).canReadAreaState()) {
        areaIds.add((Integer) reply.getValue("areaID", 0, Integer.class));
      }
    }
    return areaIds;
  }

  @Override
  @SuppressLint("UseSparseArrays")
  public HashMap<Integer, AreaCapabilities> fetchAreaDetails(PanelConnection panel, List<Integer> areaIds) {
    HashMap<Integer, AreaCapabilities> details = new HashMap<>();
    for (Device reply : batch(panel, "get.privileges", "areaID", areaIds)) {
      if (reply.getDescription().getText().equals("return.privileges")) {
        details.put((Integer) reply.getValue("areaID", 0, Integer.class), readPrivileges(reply));
      }
    }
    return details;
  }

  @Override
  @SuppressLint("UseSparseArrays")
  public HashMap<Integer, Device> fetchRawStates(PanelConnection panel, List<Integer> areaIds) {
    HashMap<Integer, Device> states = new HashMap<>();
    // No exception is caught in this method, so a failure while batching goes to the caller.
    for (Device reply : batch(panel, "getSTAT.AREA", "objectID", areaIds)) {
      if (reply.getDescription().getText().equals("returnSTAT.AREA")) {
        states.put((Integer) reply.getValue("objectID", 0, Integer.class), reply);
      }
    }
    return states;
  }
}
