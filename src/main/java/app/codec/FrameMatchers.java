/*
 * Shared single instances of the frame matchers, so callers reuse one predicate per case instead
 * of creating new ones.
 */
package app.codec;

final class FrameMatchers {

    static final Predicate<Integer> dataFrame = new DataFrameMatcher();
    static final Predicate<Integer> ackFrame = new AckFrameMatcher();
    static final Predicate<Integer> nakFrame = new NakFrameMatcher();
    static final Predicate<Integer> resetFrame = new ResetFrameMatcher();
    static final Predicate<Integer> ackOrReset = new AckOrResetMatcher();

}
