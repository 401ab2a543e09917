/*
 * Contract for adding Device messages with an int code, reporting acceptance as a boolean, and
 * reading back an aggregate Device.
 */
package app.codec;

import app.core.Device;

public interface Transport {

    boolean addItem(Device message, int code);
    Device getAggregate();

}
