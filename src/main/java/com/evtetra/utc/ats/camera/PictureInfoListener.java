/*
 * Receives picture entries as a listing or capture reports them.
 */
package com.evtetra.utc.ats.camera;

public interface PictureInfoListener {
	void onPictureInfo(PictureInfo pictureInfo);
}
