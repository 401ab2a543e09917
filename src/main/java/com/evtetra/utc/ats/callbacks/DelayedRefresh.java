package com.evtetra.utc.ats.callbacks;

import java.util.List;

/*
 * Separated thread of status requests for specified areas.
 */
public class DelayedRefresh implements Runnable {

    private final com.evtetra.utc.areastatus.PanelConnection connection;
    private final List<Integer> areaIds;

    public DelayedRefresh(com.evtetra.utc.areastatus.PanelConnection connection, List<Integer> areaIds) {
        this.connection = connection;
        this.areaIds = areaIds;
    }

    @Override
    public void run() {

        // Sleep delay
        try {
            // An interrupted sleep is ignored and the status check still runs.
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }

        // Request status of specified areas
        try {
            // The UI refresh flag is set only if the status check does not throw.
            com.evtetra.utc.areastatus.AreaStatus.checkAreasStatus(connection, areaIds);

            // Force UI refresh
            com.evtetra.utc.core.AppState.isRunning = true;
        } catch (Exception ignored) {
        }
    }
}
