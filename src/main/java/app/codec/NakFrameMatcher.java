/*
 * Accepts one fixed value, which is also one of the two values DataFrameMatcher accepts.
 */
package app.codec;

final class NakFrameMatcher implements Predicate<Integer> {

    @Override
    public final boolean matches(Integer i) {
        return i == 0x41545336;
    }
}
