/*
 * Display option named HIGHLIGHT whose value is the given boolean as the string "true" or "false".
 */
package com.quanoren.ensemble.index.config;

/**
 * Display option to highlight text matching.
 */
public class HighlightDisplayOption extends DisplayOption {
    private static final long serialVersionUID = 42L;
    public static final String NAME = "HIGHLIGHT";

    public HighlightDisplayOption(boolean value) {
        super(NAME, Boolean.toString(value));
    }
}
