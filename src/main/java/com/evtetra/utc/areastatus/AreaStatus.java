/*
 * Reads and changes alarm-panel area state over a PanelConnection, mostly through short control
 * sessions: a createCC request opens one, its session id comes back in the "result" value, fnCC
 * requests carry that id, and destroyCC.SESSION ends it. Area reads page through replies with
 * next=0 and then next=1 until the reply is no longer "return.sysevent", grouping uninhibited
 * entries by event name and collecting inhibited ones as SystemEvent objects. setTriggerState,
 * getAreaStates, loadArea, checkAreasStatus and setIsolatedZones run under AppState.lock, and the
 * isolated-zone list stored by setIsolatedZones is merged into every later area read. The text
 * builders turn the ObjectStatus results into display strings through "_FULL" string resources.
 */
package com.evtetra.utc.areastatus;

import app.core.Device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.ats.callbacks.SessionHelper;
import com.evtetra.utc.core.AppState;
import com.evtetra.utc.model.LogEntry;
import com.evtetra.utc.model.ObjectStatus;
import com.evtetra.utc.model.PanelObject;
import com.evtetra.utc.model.SystemEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AreaStatus {

    /**
     * Holds isolated-zone events whose order field is an area number; an empty list is stored as
     * null, so readers only test for null.
     */
    private static List<SystemEvent> isolatedZones = null;

    /**
     * Returns 0 when the session opened and both follow-up requests were sent, or -1000 when any
     * step threw or the opening reply was not "return.short".
     */
    public static int setTriggerState(PanelConnection panel, int outputId, boolean active) {
        synchronized (AppState.lock) {
            return sendTriggerState(panel, outputId, active);
        }
    }

    /**
     * For each area with at least one entry in indexes, writes an "Area :<id>" header, one line
     * per event name and a blank line. Example: a key "X" with no "X_FULL" resource and indexes
     * [3, 5] gives the line "X ( 3, 5 )".
     */
    public static String buildAreaSummary(Context ctx, List<ObjectStatus> areas){

        String text = "";
        for (ObjectStatus obj : areas) {
            if (obj.indexes.size() > 0) {
                text += "Area :" + obj.areaId + "\n";
                Set<String> keys = obj.indexes.keySet();

                for (String key : keys) {
                    // getIdentifier returns 0 when no such resource exists; the key is trimmed for
                    // the lookup, but the fallback line uses the key as stored.
                    int id = ctx.getResources().getIdentifier(key.trim() + "_FULL", "string", ctx.getPackageName());
                    List<Integer> indexes = obj.indexes.get(key);
                    String indexStr = formatIds(indexes);
                    Log.i("UTC", Integer.toString(id));
                    if (id == 0) {
                        text += key + indexStr + "\n";
                    } else {
                        text += ctx.getString(id) + indexStr + "\n";
                    }
                }
                text += "\n";
            }
        }
        return text;

    }

    private static String triggerOutputName(boolean active) {
        return active ? "fnCC.OUT_TRIG_ACTIVATE" : "fnCC.OUT_TRIG_DEACTIVATE";
    }

    /**
     * The returned map has an entry for every requested id even when the panel answers with a
     * fault or a request throws.
     */
    public static HashMap<Integer, ObjectStatus> getAreaStates(PanelConnection panel, List<Integer> areaIds){
        synchronized (AppState.lock) {
            return readAreas(panel, areaIds);
        }
    }

    /**
     * Unlike the panel reads, this does not take AppState.lock.
     */
    public static void disconnect(){
        closeConnection();
    }
    public static void checkAllAreas(PanelConnection panel){

        // A null list selects every device whose objectId is not -1.
        checkAreasStatus(panel, null);


    }
    /**
     * The list must not be null, since size() is called on it; the list object itself is kept, so
     * later changes the caller makes to it show up in area reads.
     */
    public static void setIsolatedZones(List<SystemEvent> list){
        synchronized (AppState.lock) {
            if (list.size() == 0) {
                isolatedZones = null;
            } else {
                isolatedZones = list;
            }
        }
    }
    /**
     * Uses a single getSTAT.TRIGG request with no session and without AppState.lock; returns the
     * TRGEV_REMOTEOUT flag only for a "returnSTAT.TRIGG" reply, and false for a null panel, any
     * other reply or any exception.
     */
    public static boolean isRemoteOutputActive(PanelConnection panel, int outputId) {
        if (panel == null) {
            Log.e("UTC", "Lost Panel Data For Triggers!");
            return false;
        }
        Device gNum = panel.createRequest("getSTAT.TRIGG" );
        gNum.setValue("objectID", 0, outputId);
        try {
            Device resp = panel.sendRequest(gNum);
            if (resp.getDescription().getText().equals("returnSTAT.TRIGG")){
                return (Boolean)resp.getValue("TRGEV_REMOTEOUT", 0, Boolean.class);
            }
        }catch (Exception e){

        }
        return false;
    }
    /**
     * True when events is null or empty or every event is ARAC_ZNACTIVE; any other event name
     * makes the result false.
     */
    public static boolean allZonesActive(ObjectStatus obj){
        boolean result = true;

        if (obj.events != null) {
            result = true;
            for (SystemEvent se : obj.events) {
                if (!se.eventTypeName.equals("ARAC_ZNACTIVE")) {
                    result = false;
                }
            }
        }
        return result;
    }
    /**
     * Opens an OUT_TRIG session, sends the activate or deactivate request for outputId with that
     * session id, then destroys the session; the replies to the last two requests are not
     * examined.
     */
    private static int sendTriggerState(PanelConnection panel, int outputId, boolean active)
    {
        int result = 0;
        try {
            Device createCCcmd = panel.createRequest("createCC.OUT_TRIG" );
            Device objCC = panel.sendRequest(createCCcmd);

            if (objCC.getDescription().getText().equals("return.short"))
            {
                int sessionID = (Integer)objCC.getValue("result", 0, Integer.class);

                Device triggerRequest = panel.createRequest(triggerOutputName(active));
                triggerRequest.setValue("sessionID", 0, sessionID);
                triggerRequest.setValue("objectID", 0, outputId);
                objCC = panel.sendRequest(triggerRequest);

                Device closeSession = panel.createRequest("destroyCC.SESSION");
                closeSession.setValue("sessionID", 0, sessionID);
                objCC = panel.sendRequest(closeSession);
            }
            else
            {
                throw new Exception("Unexpected response");
            }
        } catch (Exception e) {
            result = -1000;
            Log.i("UTC", "Problem with SetTriggerState1");
        }
        return result;
    }

    /**
     * Counts distinct event names per area, not object numbers: indexes {A: [1, 2], B: [4]} adds
     * 2.
     */
    public static int countEventTypes(List<ObjectStatus> states){

        int result = 0;

        for (ObjectStatus s : states){
            if (s.indexes != null)
                result += s.indexes.size();
        }
        return result;
    }
    public static ObjectStatus loadArea(PanelConnection panel, int areaIndex) {
        synchronized (AppState.lock) {
            return readArea(panel, areaIndex);
        }
    }
    /**
     * Sorts each area's events in place, so the caller's lists end up reordered, and assumes
     * events is not null.
     */
    public static  String buildEventText(Context ctx, List<ObjectStatus> list) {
        String result = "";
        for (ObjectStatus obj : list) {
            if (obj.events.size() > 0) {

                Collections.sort(obj.events);


                for (SystemEvent se : obj.events) {
                    int id = ctx.getResources().getIdentifier(se.eventTypeName.trim() + "_FULL", "string", ctx.getPackageName());
                    Log.i("UTC", "Text : " + se.eventTypeName.trim() + " ID : " + Integer.toString(id));
                    if (id == 0) {
                        result += se.eventTypeName + "\n";
                    } else {
                        String msg;
                        msg = ctx.getString(id);

                        // The check runs against all text built so far, so a resource message
                        // appears once across all areas and is also dropped if it already occurs
                        // inside earlier text; raw event names are never deduplicated.
                        if (!result.contains(msg))
                            result += msg + "\n";
                    }

                    // The area label comes from the device list entry for this area, or from the
                    // "Area" resource plus the event's order when none is found.
                    PanelObject po = AppState.findDevice(obj.areaId);
                    String areaName;
                    if (po == null)
                        areaName = ctx.getString(R.string.Area) + " " + se.order;
                    else
                        areaName = po.name;

                    // The label is added after the first event's message, so in the output an
                    // area's first message comes before its name; it is added only when more than
                    // one area is listed and the name is not already in the text.
                    if ((list.size() > 1) && !result.contains(areaName)) {
                        result += areaName + ": " + "\n";
                    }
                    if ((se.classId == 1) && (se.objectName != null)) {
                        result += se.objectName + "\n";
                    }
                }


                result += "\n";

            }
        }

        return result;
    }

    /**
     * Builds the list in ascending area id order by probing keys 0, 1, 2 and so on until it has as
     * many entries as the map; keys {2, 5} are found at probes 2 and 5. Every area id must be
     * non-negative, since the probing only stops once all entries are collected.
     */
    public static List<ObjectStatus> loadAreas(PanelConnection panel, List<Integer> areas){
        HashMap<Integer, ObjectStatus> map = getAreaStates(panel, areas);

        List<ObjectStatus> result = new ArrayList<>();
        int index = 0;

        while (result.size() < map.size()) {
            if (map.containsKey(index)) {
                result.add(map.get(index));
            }
            ++index;
        }
        return result;
    }

    /**
     * With no connection the state becomes Disconnected and the device list is cleared. When
     * logged in, a device.disconnect request is sent, its failure is ignored, and the state drops
     * to Connected, so the next block closes the transport in the same call. A state other than
     * LoggedIn or Connected leaves the connection untouched.
     */
    private static void closeConnection() {
        if (AppState.connection == null) {
            AppState.connectionState = AppState.ConnectionState.Disconnected;
            if (AppState.devices != null) {
                AppState.devices.clear();
            }
            return;
        }
        if (AppState.connectionState == AppState.ConnectionState.LoggedIn) {
            Log.i("UTC", "Log out...");

            Device disconnect = AppState.connection.createRequest("device.disconnect");
            try {
                AppState.connection.sendRequest(disconnect);
            } catch (Exception e) {

            }

            AppState.connectionState = AppState.ConnectionState.Connected;

        }

        if (AppState.connectionState == AppState.ConnectionState.Connected) {
            Log.i("UTC", "Disconnected");
            if (AppState.connection != null) {
                AppState.connection.close();
                AppState.connection = null;
            }
            AppState.connectionState = AppState.ConnectionState.Disconnected;
            if (AppState.devices != null) {
                AppState.devices.clear();
            }
        }
    }
    /**
     * Sums the events of all areas, skipping areas whose events list is null.
     */
    public static int countEvents(List<ObjectStatus> states){

        int result = 0;

        for (ObjectStatus s : states){
            if (s.events != null)
                result += s.events.size();
        }
        return result;
    }
    /**
     * Runs without AppState.lock and returns null if the provider throws.
     */
    public static ArrayList<LogEntry> loadZones(PanelConnection panel, int areaIndex){

        AreaProvider provider = panel.getAreaProvider();

        ArrayList<LogEntry> result = null;

        try {
            result = provider.fetchZones(panel, areaIndex);
        }catch (Exception e){
            Log.i("UTC", "Error", e);
        }
        return result;

    }
    /**
     * Makes two passes over AppState.devices under AppState.lock: the first collects the selected
     * area ids for one fetchRawStates call, and the second copies flags from each area's reply
     * into its PanelObject. A null areaIndexes selects all devices with objectId not equal to -1.
     * Devices without a reply keep their previous values, and a lost connection ends the pass
     * early, leaving later devices unchanged; the elapsed time is logged on every exit.
     */
    public static void checkAreasStatus(PanelConnection panel, List<Integer> areaIndexes){

        synchronized (AppState.lock) {
            long startTime = System.currentTimeMillis();

            try{
                AreaProvider provider = panel.getAreaProvider();

                List<Integer> areaList = new ArrayList<Integer>();
                for (PanelObject device : AppState.devices) {
                    if (device.objectId != -1) {
                        if (areaIndexes == null || areaIndexes.indexOf(device.objectId) != -1) {
                            areaList.add(device.objectId);
                        }
                    }
                }

                HashMap<Integer, Device> rawStates = null;
                try {
                    // A failed fetch leaves rawStates null, so the second pass changes no device
                    // but still checks the connection for each selected one.
                    rawStates = provider.fetchRawStates(panel, areaList);
                }catch (Exception e){
                    Log.i("UTC", "Error", e);
                }
                for (PanelObject device : AppState.devices) {
                    int type = device.objectId;
                    if (type != -1) {
                        int index = 0;
                        if (areaIndexes == null || areaIndexes.indexOf(type) != -1) {
                            if (!panel.isConnected()) {
                                return;
                            }
                            if (rawStates != null && rawStates.containsKey(type)){
                                Device state = rawStates.get(type);
                                if (state != null){
                                    index = (Integer)state.getValue("objectID", 0, Integer.class);
                                    // A reply whose objectID differs from the device's id is
                                    // logged and skipped, so that device keeps its old flags.
                                    if (type != index){
                                        Log.d("UTC", "checkAreasStatus niepoprawny objectNum - odczytany: " + index + " - sprawdzany: " + type);
                                        continue;
                                    }
                                    device.fullSet = (Boolean)state.getValue("AREV_FULLSET", 0, Boolean.class);
                                    device.partSet = (Boolean)state.getValue("AREV_PARTSET", 0, Boolean.class);
                                    device.partSet2 = (Boolean)state.getValue("AREV_PARTSET2", 0, Boolean.class);
                                    device.unset = (Boolean)state.getValue("AREV_UNSET", 0, Boolean.class);
                                    device.alarm = (Boolean)state.getValue("AREV_ALARM", 0, Boolean.class);
                                    device.exit = (Boolean)state.getValue("AREV_EXIT", 0, Boolean.class);
                                    device.entry = (Boolean)state.getValue("AREV_ENTRY", 0, Boolean.class);
                                    device.tamper = (Boolean)state.getValue("AREV_TAMPER", 0, Boolean.class);
                                    device.isolated = (Boolean)state.getValue("AREV_ZNISOLATE", 0, Boolean.class);
                                    device.readyToArm = (Boolean)state.getValue("AREV_RTS", 0, Boolean.class);
                                    device.objectId = (Integer)state.getValue("objectID", 0, Integer.class);
                                    // alarmType is reset on every refresh; the five checks below
                                    // run in a fixed order and the last true one wins, e.g.
                                    // AREV_FIRE and AREV_PANIC both true give alarmPanic, and any
                                    // of them sets alarm even when AREV_ALARM is false.
                                    device.alarmType = PanelObject.AlarmType.alarmUnknown;
                                    if ((Boolean)state.getValue("AREV_FIRE", 0, Boolean.class)) {
                                        device.alarm = true;
                                        device.alarmType = PanelObject.AlarmType.alarmFire;
                                    }
                                    if ((Boolean)state.getValue("AREV_FIREDOOR", 0, Boolean.class)) {
                                        device.alarm = true;
                                        device.alarmType = PanelObject.AlarmType.alarmFireDoor;
                                    }
                                    if ((Boolean)state.getValue("AREV_PANIC", 0, Boolean.class)) {
                                        device.alarm = true;
                                        device.alarmType = PanelObject.AlarmType.alarmPanic;
                                    }
                                    if ((Boolean)state.getValue("AREV_MEDICAL", 0, Boolean.class)) {
                                        device.alarm = true;
                                        device.alarmType = PanelObject.AlarmType.alarmMedical;
                                    }
                                    if ((Boolean)state.getValue("AREV_TECHNICAL", 0, Boolean.class)) {
                                        device.alarm = true;
                                        device.alarmType = PanelObject.AlarmType.alarmTechnical;
                                    }
                                    device.logStatus();
                                }
                            }

                        }
                    }
                }
            }finally {
                Log.i("UTC", "Timer: - checkAreasStatus:" + (System.currentTimeMillis() - startTime));
            }
        }
    }

    /**
     * Single-area form of readAreas: a "fault" reply returns the status with only faultCode set;
     * otherwise uninhibited entries are grouped by name into indexes, inhibited ones are added to
     * events without duplicates, isolated zones whose order equals areaIndex are merged, and the
     * session is destroyed. On an exception the partly filled status is returned.
     */
    private static ObjectStatus readArea(PanelConnection panel, int areaIndex){

        ObjectStatus result = new ObjectStatus(areaIndex);

        try {
            Device createCCcmd = panel.createRequest("createCC.A_STATE" );
            createCCcmd.setValue("area." + areaIndex, 0, true);
            Device objCC = panel.sendRequest(createCCcmd);

            if (objCC.getDescription().getText().equals("fault"))
            {
                result.faultCode = (Integer)objCC.getValue("faultCode", 0, Integer.class);
                Log.i("UTC", "FaultCode " + result.faultCode);
                return result;
            }
            else
            {
                int sessionID = (Integer)objCC.getValue("result", 0, Integer.class);

                Device uninhRequest = panel.createRequest("fnCC.A_STATE_GET_UNINH");
                uninhRequest.setValue("sessionID", 0, sessionID);
                // next=0 asks for the first entry; the follow-up requests send next=1 to move on
                // until the reply type changes.
                uninhRequest.setValue("next", 0, 0);
                Device uninh = panel.sendRequest(uninhRequest);
                while (uninh.getDescription().getText().equals("return.sysevent")) {
                    String name = (String)uninh.getValue("eventTypeID", 0, String.class);
                    int objNum = (Integer)uninh.getValue("objNum", 0, Integer.class);
                    // Entries with an empty event name are not stored, but paging still continues
                    // past them.
                    if (!name.equals("")){
                        ArrayList<Integer> indexes;
                        if (result.indexes.containsKey(name)){
                            indexes = (ArrayList<Integer>) result.indexes.get(name);
                        }else {
                            indexes = new ArrayList<Integer>();
                            result.indexes.put(name, indexes);
                        }
                        indexes.add(objNum);
                    }

                    Device nextUninhRequest = panel.createRequest("fnCC.A_STATE_GET_UNINH");
                    nextUninhRequest.setValue("sessionID", 0, sessionID);
                    nextUninhRequest.setValue("next", 0, 1);
                    uninh = panel.sendRequest(nextUninhRequest);
                }

                Device inhRequest = panel.createRequest("fnCC.A_STATE_GET_INH");
                inhRequest.setValue("sessionID", 0, sessionID);
                inhRequest.setValue("next", 0, 0);
                Device inh = panel.sendRequest(inhRequest);
                while (inh.getDescription().getText().equals("return.sysevent")) {

                    SystemEvent event = new SystemEvent(inh);
                    Log.i("UTC", event.classId + " " + Integer.toString(event.objectNumber));
                    Log.i("UTC", "Area warining : " + event.eventTypeName);
                    if (!event.eventTypeName.equals("")) {
                        if (!result.events.contains(event))
                            result.events.add(event);
                    }

                    Device nextInhRequest = panel.createRequest("fnCC.A_STATE_GET_INH");
                    nextInhRequest.setValue("sessionID", 0, sessionID);
                    nextInhRequest.setValue("next", 0, 1);
                    inh = panel.sendRequest(nextInhRequest);
                }

                if (isolatedZones != null) {
                    for(SystemEvent event : isolatedZones){
                        if (event.order == areaIndex){
                            if (!result.events.contains(event))
                                result.events.add(event);
                        }
                    }

                }

                Device closeSession = panel.createRequest("destroyCC.SESSION");
                closeSession.setValue("sessionID", 0, sessionID);
                objCC = panel.sendRequest(closeSession);

            }
        }catch(Exception e){
            Log.i("UTC", "Error");
            Log.e("UTC", "Exception...", e);
        }
        return result;

    }


    /**
     * Returns an empty string for an empty list, otherwise the ids in brackets with a leading
     * space: [1, 4, 7] gives " ( 1, 4, 7 )".
     */
    private static String formatIds(List<Integer> indexes) {
        String info = "";

        if (indexes.size() != 0) {
            String lst = "";


            for (Integer ix : indexes) {
                if (lst.length() != 0) {
                    lst += ", ";
                }
                lst += ix.toString();
            }
            info = " ( " + lst + " )";
        }
        return info;
    }
    /**
     * Runs without AppState.lock; errors from applying and from closing are both only logged.
     */
    public static void applyZones(PanelConnection panel, List<LogEntry> zones){
        AreaProvider provider = panel.getAreaProvider();
        try {
            provider.applyZoneStates(panel, zones);
        }catch (Exception e){
            Log.i("UTC", "Error", e);
        }finally {
            try {
                SessionHelper.closeSession(panel);
            } catch (Exception e) {
                Log.i("UTC", "Error", e);
            }
        }

    }
    /**
     * Opens one A_STATE session covering all requested areas. The result is filled with an empty
     * status per id first, so every id is present even on a fault, where the fault code is copied
     * to each status, or on an exception. Each reply flags the areas it belongs to through
     * "area.<id>" values, and the entry is added to every flagged area.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, ObjectStatus> readAreas(PanelConnection panel, List<Integer> areaIndexes){

        Integer value;
        HashMap<Integer, ObjectStatus> result = new HashMap<>();
        for(Integer area : areaIndexes){
            result.put(area, new ObjectStatus(area));
        }
        try {
            Device createCCcmd = panel.createRequest("createCC.A_STATE" );
            for(Integer area : areaIndexes){
                createCCcmd.setValue("area." + area, 0, true);
            }

            Device objCC = panel.sendRequest(createCCcmd);

            if (objCC.getDescription().getText().equals("fault"))
            {
                value = (Integer)objCC.getValue("faultCode", 0, Integer.class);
                Log.i("UTC", "FaultCode " + value);
                for (ObjectStatus s : result.values()) {
                    s.faultCode = value;
                }

                return result;
            }
            else
            {
                int sessionID = (Integer)objCC.getValue("result", 0, Integer.class);

                Device request = panel.createRequest("fnCC.A_STATE_GET_UNINH");
                request.setValue("sessionID", 0, sessionID);
                request.setValue("next", 0, 0);
                Device reply = panel.sendRequest(request);
                while (reply.getDescription().getText().equals("return.sysevent")) {
                    String name;
                    int objNum;
                    name = (String)reply.getValue("eventTypeID", 0, String.class);
                    objNum = (Integer)reply.getValue("objNum", 0, Integer.class);

                    if (!name.equals("")) {
                        for (ObjectStatus s : result.values()) {
                            if ((Boolean)reply.getValue("area." + s.areaId, 0, Boolean.class)) {
                                Log.i("UTC", "A_STATE_GET_UNINH " + s.areaId + " " + name);
                                ArrayList<Integer> indexes;
                                if (s.indexes.containsKey(name)){
                                    indexes = (ArrayList<Integer>) s.indexes.get(name);
                                }else {
                                    indexes = new ArrayList<>();
                                    s.indexes.put(name, indexes);
                                }
                                indexes.add(objNum);

                            }

                        }
                    }
                    request = panel.createRequest("fnCC.A_STATE_GET_UNINH");
                    request.setValue("sessionID", 0, sessionID);
                    request.setValue("next", 0, 1);
                    reply = panel.sendRequest(request);
                }
                request = panel.createRequest("fnCC.A_STATE_GET_INH");
                request.setValue("sessionID", 0, sessionID);
                request.setValue("next", 0, 0);
                reply = panel.sendRequest(request);
                while (reply.getDescription().getText().equals("return.sysevent")) {
                    SystemEvent event = new SystemEvent(reply);

                    Log.i("UTC", "Area warining : " + event.eventTypeName);
                    if (!event.eventTypeName.equals("")) {
                        for (ObjectStatus s : result.values()) {
                            if ((Boolean)reply.getValue("area." + s.areaId, 0, Boolean.class)) {
                                // One SystemEvent object is shared by every matching area, and
                                // order is overwritten for each match, so after the loop it holds
                                // the last area matched in the map's iteration order.
                                event.order = s.areaId;
                                Log.i("UTC", "A_STATE_GET_INH " + s.areaId + " " + event.eventTypeName);
                                if (!s.events.contains(event)){
                                    s.events.add(event);
                                }

                            }
                        }
                    }
                    request = panel.createRequest("fnCC.A_STATE_GET_INH");
                    request.setValue("sessionID", 0, sessionID);
                    request.setValue("next", 0, 1);
                    reply = panel.sendRequest(request);

                }
                // Isolated zones are merged only into areas that were requested, matched by their
                // order value, and only if an equal event is not already listed.
                if (isolatedZones != null){
                    Log.i("UTC", "Add isolated zones : " + isolatedZones.size());
                    for (SystemEvent event : isolatedZones){
                        if (result.containsKey(event.order) && !result.get(event.order).events.contains(event)){
                            result.get(event.order).events.add(event);
                            Log.i("UTC", "Isolated " + event.order + " " + event.eventTypeName);
                        }

                    }
                }

                objCC = panel.createRequest("destroyCC.SESSION");
                objCC.setValue("sessionID", 0, sessionID);
                reply = panel.sendRequest(objCC);

            }
        } catch(Exception e){
            Log.i("UTC", "Error");
            Log.e("UTC", "Exception...", e);
        }
        return result;
    }

}
