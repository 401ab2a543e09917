/*
 * Receives a session's id, its status and its mnemo.
 */
package com.evtetra.utc.ats.camera;

public interface SessionStatusListener {
	void onStatus(int sessionId, int status, String mnemo);
}
