package com.evtetra.utc.areastatus;

import app.core.Device;

/**
 * Filter set on a PanelConnection through setResponseFilter; both methods take reply Devices.
 */
public interface ResponseFilter {
    boolean accepts(Device device);

    Device filterResponse(Device device);
}
