package edu.valrotra.epo.jamaseis.common;

/**
 * Formatter for values representing Java escape sequence escapes.
 *
 */
public enum EscapeType {
    /** Decimal escape sequence. */
    DECIMAL("\\d", 3),
    /** Hexadecimal escape sequence. */
    HEX("\\x", 2),
    /** Octal character escape sequence. */
    OCTAL("\\", 3),
    /** Unicode escape sequence. */
    UNICODE("\\u", 4);

    /** Default escape sequence type. */
    static public EscapeType DEFAULT = HEX;

    /** Maximum # of digits allowed to compose the escape sequence. */
    private final int maxDigits;

    /** Escape sequence prefix. */
    private final String prefix;

    /**
     * Escape sequence type constructor.
     *
     * @param prefix
     *            the escape sequence prefix.
     * @param maxDigits
     *            maximum # of digits allowed to compose the escape sequence.
     */
    EscapeType(final String prefix, final int maxDigits) {
        this.prefix = prefix;
        this.maxDigits = maxDigits;
    }

    /**
     * Getter method for Maximum # of digits allowed to compose the escape
     * sequence.
     *
     * @return maximum # of digits allowed to compose the escape sequence.
     */
    public int getMaxDigits() {
        return maxDigits;
    }

    /**
     * Getter method for the Escape sequence prefix.
     *
     * @return the escape sequence prefix.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns a escape sequence string for the given integer value using the
     * default # of digits for the given type.
     *
     * @param value
     *            the integer value.
     * @return a escape sequence string for the given integer value using the
     *         default # of digits for the given type.
     */
    public String toString(final int value) {
        // Pads or limits to the type's own width, e.g. 2 digits for HEX and 4 for UNICODE.
        return toString(value, maxDigits);
    }

    /**
     * Returns a escape sequence string for the given integer value using the
     * given # of digits for the given type.
     *
     * @param value
     *            the integer value.
     * @param numDigits
     *            the desired # of digits.
     * @return a escape sequence string for the given integer value using the
     *         given # of digits for the given type.
     */
    public String toString(final int value, final int numDigits) {
        String s;

        // DECIMAL and OCTAL have their own formatting; HEX and UNICODE both take the default
        // branch. The returned text holds the digits only, and the prefix is not added here.
        switch (this) {
        case DECIMAL:
            s = UtilFns.toUnsignedDecimalString(value, numDigits);
            break;
        case OCTAL:
            s = UtilFns.toOctalString(value, numDigits);
            break;
        // UNICODE also lands here, so its four digits are hexadecimal.
        default:
            s = UtilFns.toHexString(value, numDigits);
        }

        return s;
    }
}
