/*
 * Refreshes area states on the panel and sets AppState.isRunning so the UI redraws. run() may stop
 * early when the optional area request reports areas as disabled, or when the connection is down.
 * Otherwise it checks all areas and then re-reads the state of two kinds of area in one
 * getAreaStates call: unset areas that are not ready to arm, and every area whose bit is set in
 * the areaFlags bytes. The new states are written back into the matching AppState.devices entries,
 * and the flag is set again.
 */
package com.evtetra.utc.ats.callbacks;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Refreshes the state of the areas that need it and flags the UI for refresh.
 *
 * When "areaRequest" is given, nothing is done unless its APPOBJ_AREA
 * value is true.
 */
public class RefreshFlags implements Runnable {

    private final com.evtetra.utc.areastatus.PanelConnection connection;
    private final app.core.Device areaRequest;
    /**
     * Stays null with the first constructor, so bitCount() is 0 and the flag loop in run() does
     * not run.
     */
    private byte[] flags = null;

    public RefreshFlags(com.evtetra.utc.areastatus.PanelConnection connection) {
        this.connection = connection;
        areaRequest = null;
    }

    public RefreshFlags(com.evtetra.utc.areastatus.PanelConnection connection, app.core.Device
            areaRequest) {
        this.connection = connection;
        this.areaRequest = areaRequest;
        // The flag array is fetched once here and only read later in run().
        flags = (byte[]) areaRequest.getValue("areaFlags", 0, byte[].class);
    }

    private int bitCount() {
        return (flags == null) ? 0 : (flags.length * 8);
    }

    /**
     * Bits run from the least significant bit of each byte. For example, flags {0x05, 0x01} set
     * bits 0, 2 and 8, which run() turns into areas 1, 3 and 9.
     */
    private boolean isFlagSet(int bitIndex) {
        if (flags == null) {
            return false;
        }
        return ((flags[bitIndex / 8] & (1 << (bitIndex % 8))) != 0);
    }

    @Override
    public void run() {
        try {
            try {
                // Check whether areas are enabled
                if (areaRequest != null) {
                    // If getValue returns null, unboxing throws NullPointerException, and the
                    // handler below then ends run() without any refresh.
                    boolean areasState = (Boolean)areaRequest.getValue("APPOBJ_AREA", 0,
                            Boolean.class);

                    Log.i("UTC","Area : " + areasState);
                    if (! areasState) {
                        return;
                    }
                }

                if (!connection.isConnected()) {
                    Log.i("UTC", "Does not read the COS");
                    return;
                }
            }catch (NullPointerException e){
                return;
            }catch (Exception ignored){
            }

            // The flag is set right after the full check, so the UI can redraw once before the
            // selective refresh below and again at its end.
            com.evtetra.utc.areastatus.AreaStatus.checkAllAreas(connection);
            com.evtetra.utc.core.AppState.isRunning = true;

            // Check that the connection is still active.
            if (!connection.isConnected()) {
                Log.i("UTC", "Does not read the COS");
            } else {

                // Iterate over all objects looking for selected ones.
                List<Integer> indices = new ArrayList<>();
                for (com.evtetra.utc.model.PanelObject device : com.evtetra.utc.core.AppState.devices) {

                    // There may be some partially initialized objects - do not include them
                    if (device.objectId == -1) {
                        continue;
                    }

                    // Only areas that are unset and in no entry, exit, full-set or part-set state
                    // are considered here.
                    if (!device.exit &&
                            !device.entry &&
                            !device.fullSet &&
                            !device.partSet &&
                            !device.partSet2 &&
                            device.unset) {

                        // Ready areas only have their stored events and indexes cleared; areas
                        // that are not ready are queued for a fresh state read.
                        if (device.readyToArm) {
                            // Clear the stored events
                            device.status.events.clear();
                            device.status.indexes.clear();
                        } else {
                            Log.i("UTC", "Read the area state info : AREA " + device.objectId);
                            indices.add(device.objectId);
                        }
                    }
                }

                // Check the refresh flags
                for (int index = 0 ; index < bitCount() ; index ++) {
                    if (isFlagSet(index)) {
                        // Area numbers start from 1.
                        int objID = index + 1;
                        Log.i("UTC", "Area to refresh : " + objID);
                        // An area can be queued twice, once from the device loop and once from its
                        // flag bit.
                        indices.add(objID);
                    }
                }

                // Do we have any objects to refresh
                if (indices.size() != 0) {
                    // Every queued area is requested in a single call.
                    HashMap<Integer, com.evtetra.utc.model.ObjectStatus> states =
                            com.evtetra.utc.areastatus.AreaStatus.getAreaStates(connection, indices);

                    // Apply the new states
                    for (com.evtetra.utc.model.PanelObject device : com.evtetra.utc.core.AppState.devices) {
                        // Devices whose id is missing from the returned map keep their current
                        // status.
                        if (states.containsKey(device.objectId)) {
                            device.setStatus(states.get(device.objectId));
                        }
                    }
                }
                indices.clear();

                // Refresh... after everything is set
                Log.i("UTC", "Refresh... now!");
                com.evtetra.utc.core.AppState.isRunning = true;
            }
        }catch (Exception e){
            // Any failure after the early checks is logged here, and the flag may then stay unset
            // for this run.
            Log.e("UTC", "RefreshFlags->run", e);
        }
    }
}
