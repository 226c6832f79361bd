package com.quanoren.ensemble.index.config;

/**
 * Display option to hide highlighting if nothing could be highlighted.
 */
public class HighlightHideDisplayOption extends DisplayOption {
    private static final long serialVersionUID = 42L;
    public static final String NAME = "HIDE_FIELD_IF_NO_HIGHLIGHT";

    public HighlightHideDisplayOption(boolean value) {
        super(NAME, Boolean.toString(value));
    }
}
