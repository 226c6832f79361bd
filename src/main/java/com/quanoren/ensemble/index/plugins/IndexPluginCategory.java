/*
 * Names the categories of index plugins, each with display text.
 */
package com.quanoren.ensemble.index.plugins;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * Categories of index plugins.
 */
public enum IndexPluginCategory implements PluginCategory {
    CUSTOM("Custom"), SEARCH("Search"), DATABASE("Database");

    private final String displayString;

    IndexPluginCategory(String displayString) {
        this.displayString = displayString;
    }

    /**
     * Returns the display text given to the constant; for example, DATABASE gives "Database".
     */
    public String getCategoryString() {
        return this.displayString;
    }
}
