/*
 * Lets a camera task report an error or signal completion.
 */
package com.evtetra.utc.ats.camera;

public interface SessionCallback {	
	void showError(String message);
	void onDone();
}
