/*
 * Supplies a text description through its single method.
 */
package app.core;

public interface Description
{
	String getText();
}
