package app.codec2;

import app.core.ErrorCodeException;

abstract class DigitCodec {
    static final DigitCodec forCode(int code) {
        if (code == DigitCodec.DECIMAL.code) {
            return DigitCodec.DECIMAL;
        }
        if (code == DigitCodec.PT.code) {
            return DigitCodec.PT;
        }
        if (code == DigitCodec.HEX.code) {
            return DigitCodec.HEX;
        }
        if (code == DigitCodec.PT_STAR.code) {
            return DigitCodec.PT_STAR;
        }
        if (code == DigitCodec.ZERO_TEN.code) {
            return DigitCodec.ZERO_TEN;
        }
        throw new ErrorCodeException(9569807);
    }

    abstract int toDigit(char c);

    abstract char toChar(int num);

    private DigitCodec(int code, String pattern) {
        this.code = code;
        this.pattern = pattern;
    }

    static final class ZeroTenDigitCodec extends DigitCodec {
        @Override
        int toDigit(char c) {
            return switch (c) {
                case '0' -> 10;
                default -> Character.digit(c, 10);
            };
        }

        @Override
        char toChar(int num) {
            return switch (num) {
                case 10 -> '0';
                case 0 -> '\u0000';
                default -> Character.forDigit(num, 10);
            };
        }

        ZeroTenDigitCodec() {
            super(4, "^[0-9]*$");
        }
    }

    static final class PtStarDigitCodec extends DigitCodec {
        @Override
        int toDigit(char c) {
            return switch (c) {
                case 'P', 'p' -> 10;
                case 'T', 't' -> 11;
                case '*' -> 12;
                default -> Character.digit(c, 10);
            };
        }

        @Override
        char toChar(int num) {
            return num == 10 ? 'P' : (num == 11 ? 'T' : (num == 12 ? '*' : Character.forDigit(num, 10)));
        }

        PtStarDigitCodec() {
            super(3, "^[0-9pPtT\\*]*$");
        }
    }

    static final class HexDigitCodec extends DigitCodec {
        @Override
        int toDigit(char c) {
            return Character.digit(c, 16);
        }

        @Override
        char toChar(int num) {
            return Character.toUpperCase(Character.forDigit(num, 16));
        }

        HexDigitCodec() {
            super(2, "^[0-9a-fA-F]*$");
        }
    }

    static final class PtDigitCodec extends DigitCodec {
        @Override
        int toDigit(char c) {
            return switch (c) {
                case 'P', 'p' -> 10;
                case 'T', 't' -> 11;
                default -> Character.digit(c, 10);
            };
        }

        @Override
        char toChar(int num) {
            return num == 10 ? 'P' : (num == 11 ? 'T' : Character.forDigit(num, 10));
        }

        PtDigitCodec() {
            super(1, "^[0-9pPtT]*$");
        }
    }

    static final class DecimalDigitCodec extends DigitCodec {
        @Override
        int toDigit(char c) {
            return Character.digit(c, 10);
        }

        @Override
        char toChar(int num) {
            return Character.forDigit(num, 10);
        }

        DecimalDigitCodec() {
            super(0, "^[0-9]*$");
        }
    }

    private static final DigitCodec DECIMAL;
    private static final DigitCodec PT;
    private static final DigitCodec HEX;
    private static final DigitCodec PT_STAR;
    private static final DigitCodec ZERO_TEN;
    private final int code;
    private final String pattern;

    static {
        DECIMAL = new DecimalDigitCodec();
        PT = new PtDigitCodec();
        HEX = new HexDigitCodec();
        PT_STAR = new PtStarDigitCodec();
        ZERO_TEN = new ZeroTenDigitCodec();
    }
}
