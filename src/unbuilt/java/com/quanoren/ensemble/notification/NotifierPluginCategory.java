/*
 * Lists the notifier plugin categories, each carrying the display label that getCategoryString
 * returns: "Custom" or "Email".
 */
package com.quanoren.ensemble.notification;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * Enum used to denote categories for notifier plugins.
 */
public enum NotifierPluginCategory implements PluginCategory {

    CUSTOM("Custom"),
    EMAIL("Email");

    private final String displayString;

    private NotifierPluginCategory(String pDisplayString) {
        displayString = pDisplayString;
    }

    @Override
    public String getCategoryString() {
        return displayString;
    }
}
