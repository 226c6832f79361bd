/*
 * Enumerates the categories an aggregate plugin can be filed under, each carrying a fixed label.
 */
package com.quanoren.ensemble.aggregate;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * Enumeration of categories for aggregate plugins
 */
public enum AggregatePluginCategory implements PluginCategory {
    OTHER("Other"),
    MATH("Math"),
    COUNTER("Counter"),
    FIELD("Field");

    private final String displayString;

    AggregatePluginCategory(String displayString) {
        this.displayString = displayString;
    }

    /**
     * Returns the label given to the constant, such as Math for MATH.
     */
    public String getCategoryString() {
        return displayString;
    }
}
