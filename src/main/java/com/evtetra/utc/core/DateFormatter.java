/*
 * Formats a Date through an android Time using a strftime-style pattern; any failure, including a
 * null date, returns null.
 */
package com.evtetra.utc.core;

import android.text.format.Time;

import java.util.Date;

public class DateFormatter {

	public static String formatDate(Date date, String format) {
		String out;
		try {
			Time time = new Time();
			time.set(date.getTime());
			out = time.format(format);
		} catch (Exception ex) {
			out = null;
		}
		return out;
	}

}
