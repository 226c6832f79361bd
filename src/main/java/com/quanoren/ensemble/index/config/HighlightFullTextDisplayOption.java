package com.quanoren.ensemble.index.config;

/**
 * Display option to highlight only phrases in full text.
 */
public class HighlightFullTextDisplayOption extends DisplayOption {
    private static final long serialVersionUID = 42L;
    public static final String NAME = "FULL_TEXT_HIGHLIGHT";

    public HighlightFullTextDisplayOption(boolean value) {
        super(NAME, Boolean.toString(value));
    }
}
