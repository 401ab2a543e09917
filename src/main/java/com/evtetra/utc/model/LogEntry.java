/*
 * Plain data holder for one event-log record; the boxed area, source, zone and user fields may be
 * null, unlike the primitive ones.
 */
package com.evtetra.utc.model;

import java.util.Date;

public class LogEntry {
	public int eventCode;
	public String text;
	public String note;
	public String description;
	public long timestamp;
	public Date date;
	public String label;
	public Integer area;
	public Integer source;
	public Integer zone;
	public Integer user;
	public int category;
	public int subcategory;
}
