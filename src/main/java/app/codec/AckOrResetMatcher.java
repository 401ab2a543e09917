/*
 * Accepts either of two fixed integer values; the first is also the one ResetFrameMatcher accepts.
 */
package app.codec;

final class AckOrResetMatcher implements Predicate<Integer> {

    @Override
    public final boolean matches(Integer i) {
        return i == 0x41545334 || i == 0x43415638;
    }
}
