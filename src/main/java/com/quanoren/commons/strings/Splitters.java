package com.quanoren.commons.strings;

import com.google.common.base.Splitter;

/**
 * Commonly used {@link Splitter}s. Splitters are immutable, so the same instances are shared.
 */
public class Splitters {

    private static final Splitter CSV = Splitter.on(',').trimResults().omitEmptyStrings();

    private static final Splitter SLASH = Splitter.on('/');

    /**
     * @return splits on commas, trims each part and omits empty parts
     */
    public static Splitter csv() {
        return CSV;
    }

    /**
     * @return splits on slashes
     */
    public static Splitter slash() {
        return SLASH;
    }
}
