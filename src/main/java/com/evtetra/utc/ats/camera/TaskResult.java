/*
 * Wraps any value published as progress; onUpdate dispatches on its runtime type.
 */
package com.evtetra.utc.ats.camera;

public class TaskResult {
	public final Object value;
	
	public TaskResult(Object value) {
		this.value = value;
	}
}
