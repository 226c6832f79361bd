package com.quanoren.ensemble.index.plugins;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * <p>
 *     IndexPlugin Category
 * </p>
 */
public enum IndexPluginCategory implements PluginCategory {
    /**
     * Custom Index plugins
     */
    CUSTOM("Custom"),

    /**
     * Search Index plugins
     */
    SEARCH("Search"),

    /**
     * Database Index plugins
     */
    DATABASE("Database");

    /**
     * String return for display
     */
    private final String displayString;

    IndexPluginCategory(String displayString) {
        this.displayString = displayString;
    }

    @Override
    public String getCategoryString() {
        return this.displayString;
    }
}
