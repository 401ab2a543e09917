/*
 * Single-method test that a value either matches or fails.
 */
package app.codec;

public interface Predicate<V> {
	boolean matches (final V value);
}
