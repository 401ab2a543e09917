package app.codec;

import app.core.Device;

public interface Transport {

    boolean sendFrame(Device source, int flagA);
    Device getSource();

}
