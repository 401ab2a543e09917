/*
 * A value holder for a camera's PEB index, camera index and name, held in public final fields set
 * once. No value is checked.
 */
package com.evtetra.utc.ats.camera;

/**
 * One camera of a PEB: the PEB it hangs on, its index there (the value requests send as
 * cameraIndex) and its name.
 */
public class CameraInfo {
	public final int pebIndex;
	public final int cameraIndex;
	public final String name;

	public CameraInfo(int pebIndex, int cameraIndex, String name) {
		this.pebIndex = pebIndex;
		this.cameraIndex = cameraIndex;
		this.name = name;
	}
}
