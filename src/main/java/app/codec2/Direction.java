/*
 * Maps the integer codes -1, 0, 1 and 2 to four shared instances labelled none, input, output and
 * both. fromCode returns the same instance for a given code every time and throws for any other
 * value, so instances can be compared by reference.
 */
package app.codec2;

import app.core.ErrorCodeException;

final class Direction {
    private final int code;
    /**
     * Plain-text name of the direction, visible to other classes in the package.
     */
    final String label;

    private Direction(int code, String label) {
        this.code = code;
        this.label = label;
    }

    static final Direction fromCode(int code) {
        if (code == Direction.INPUT.code) {
            return Direction.INPUT;
        }
        if (code == Direction.OUTPUT.code) {
            return Direction.OUTPUT;
        }
        if (code == Direction.BOTH.code) {
            return Direction.BOTH;
        }
        if (code == Direction.NONE.code) {
            return Direction.NONE;
        }
        throw new ErrorCodeException(9569808);
    }

    private static final Direction NONE;
    private static final Direction INPUT;
    private static final Direction OUTPUT;
    private static final Direction BOTH;

    static {
        NONE = new Direction(-1, "none");
        INPUT = new Direction(0, "input");
        OUTPUT = new Direction(1, "output");
        BOTH = new Direction(2, "both");
    }
}
