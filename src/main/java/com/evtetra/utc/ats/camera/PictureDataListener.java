/*
 * Receives the bytes of a picture read from the panel.
 */
package com.evtetra.utc.ats.camera;

public interface PictureDataListener {
	void onPictureData(byte[] picData);
}
