package com.quanoren.ensemble.notification;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * The category of plugin.  A category is a commonly grouped set of plugins.
 *
 */
public enum NotifierPluginCategory implements PluginCategory {

    /**
     * The plugin is custom.
     */
    CUSTOM("Custom"),

    /**
     * The plugin is an Email Notifier.
     */
    EMAIL("Email"),

    /**
     * The plugin is a Syslog Notifier.
     */
    SYSLOG("Syslog");

    /**
     * Display string for the plugin.
     */
    private final String displayString;

    /**
     * A private enum constructor to set the category string in the enum.
     *
     * @param categoryString the string to set.
     */
    private NotifierPluginCategory(String categoryString) {
        this.displayString = categoryString;
    }

    @Override
    public String getCategoryString() {
        return displayString;
    }

}
