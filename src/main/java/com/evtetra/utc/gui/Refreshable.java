/*
 * A single-method contract for objects that can be asked to refresh.
 */
package com.evtetra.utc.gui;

public interface Refreshable {
    void refresh(boolean requestOutputRefresh);
}
