/*
 * Device model whose values are read and written by name and index, with per-value status, a
 * description and its codec.
 */
package app.core;

public interface Device {
	MessageCodec getCodec ();
	Status getStatus (final String name, final int index);
	Object getValue (final String name, final int index, final Object defaultValue);
	Description getDescription ();
	void setValue (final String name, final int index, final Object value);
}
