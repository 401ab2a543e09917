/*
 * A single-argument consumer used for completion, send and close hooks.
 */
package app.codec;

public interface Callback<V> {

    void accept(V v);
}
