/*
 * Describes one picture stored on the panel: its position, byte size, sequence, image size,
 * quality and time bounds. The read tasks send timeFrom as the requested time and use pictureSize
 * as the 100% mark of the progress bar; toString gives "index size".
 */
package com.evtetra.utc.ats.camera;

import java.util.Date;

public class PictureInfo {
	public final int pictureIndex;
	public final int pictureSize;
	public final int sequence;
	public Date timeTo;
	public final long timeFrom;
	public final int widthPx, heightPx;
	public final int quality;
	
	public PictureInfo(int sequence, int pictureIndex, 
			int pictureSize, Date timeTo, long timeFrom, int widthPx, int heightPx, int quality) 
	{
		this.sequence = sequence;
		this.pictureIndex = pictureIndex;
		this.pictureSize = pictureSize;
		this.timeTo = timeTo;
		this.timeFrom = timeFrom;
		this.widthPx = widthPx;
		this.heightPx = heightPx;
		this.quality = quality;

	}
	
	public String toString() {
		return "" + pictureIndex + " " + pictureSize;
	}
}
