/*
 * Iterable set of names that resolves each name to a string.
 */
package app.core;

public interface KeyedStrings extends Iterable<String>
{
	String resolve(final String name);
}
