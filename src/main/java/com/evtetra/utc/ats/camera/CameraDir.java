/*
 * Holds one camera directory entry: its index, its name and the list of pictures, which starts
 * empty; toString gives "index name".
 */
package com.evtetra.utc.ats.camera;

import java.util.ArrayList;

public class CameraDir {
	public final int index;
	public final String name;
	public final ArrayList<CameraInfo> pictures;
	
	public CameraDir(int index, String name) {
		this.index = index;
		this.name = name;
		this.pictures = new ArrayList<CameraInfo>();
	}
	
	public String toString() {
		return "" + index + " " + name;
	}
}
