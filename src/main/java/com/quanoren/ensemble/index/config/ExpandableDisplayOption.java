package com.quanoren.ensemble.index.config;

/**
 * Display option to display or not additional content.
 */
public class ExpandableDisplayOption extends DisplayOption {
    private static final long serialVersionUID = 42L;
    public static final String NAME = "EXPANDABLE";

    public ExpandableDisplayOption(boolean value) {
        super(NAME, Boolean.toString(value));
    }
}
