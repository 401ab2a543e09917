/*
 * A two-argument callback; here it carries either reply bytes or an error.
 */
package app.codec;

public interface BiCallback<V1, V2> {

    void accept(V1 v1, V2 v2);
}
