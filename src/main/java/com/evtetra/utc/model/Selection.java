/*
 * Holds a selection's position, text, index and active flag; -1 marks no position or index.
 */
package com.evtetra.utc.model;

public class Selection {
	public int position = -1;
	public String text = "";	
	public int index = -1;
	public boolean active;
}
