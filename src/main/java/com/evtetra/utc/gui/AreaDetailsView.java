/*
 * Extends Refreshable with an onConnected hook for implementers to react to a connection.
 */
package com.evtetra.utc.gui;

public interface AreaDetailsView extends Refreshable {
	public void onConnected();
}
