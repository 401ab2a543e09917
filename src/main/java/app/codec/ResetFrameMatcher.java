package app.codec;

final class ResetFrameMatcher implements Predicate<Integer> {

    @Override
    public final boolean matches(Integer i) {
        // Accepts one fixed value, which is also accepted by AckOrResetMatcher.
        return i == 0x41545334;
    }
}
