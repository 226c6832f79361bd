package com.quanoren.commons.strings;

import com.google.common.base.Joiner;

/**
 * Commonly used {@link Joiner}s. Joiners are immutable, so the same instances are shared.
 */
public class Joiners {

    private static final Joiner COMMA = Joiner.on(',');

    private static final Joiner COMMA_SPACE = Joiner.on(", ");

    /**
     * @return joins with a comma
     */
    public static Joiner comma() {
        return COMMA;
    }

    /**
     * @return joins with a comma and a space
     */
    public static Joiner commaSpace() {
        return COMMA_SPACE;
    }
}
