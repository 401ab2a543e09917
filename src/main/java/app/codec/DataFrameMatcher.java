/*
 * Accepts the union of the values taken by AckFrameMatcher and NakFrameMatcher.
 */
package app.codec;

final class DataFrameMatcher implements Predicate<Integer> {

    @Override
    public final boolean matches(Integer i) {
        return i == 0x41545335 || i == 0x41545336;
    }
}
