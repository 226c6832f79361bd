/*
 * Plugin category for update plugins, with one value, OTHER, whose category string is the same
 * text as its name.
 */
package com.quanoren.ensemble.update;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

public enum UpdatePluginCategory implements PluginCategory {
    OTHER("OTHER");

    private String categoryString;
    UpdatePluginCategory(String categoryString) {
        this.categoryString = categoryString;
    }

    @Override
    public String getCategoryString() {
        return categoryString;
    }
}
