/*
 * Lists the kinds of storage a connector plugin can work with, as the PluginCategory values a
 * ConnectorPlugin reports, each carrying a display label.
 */
package com.quanoren.ensemble.sdk.connector;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * The supported {@link com.quanoren.ensemble.sdk.plugin.PluginCategory} for {@link com.quanoren.ensemble.sdk.connector.ConnectorPlugin}s
 *
 */
public enum ConnectorPluginCategory implements PluginCategory {

    /**
     * A custom plugin.
     */
    CUSTOM("Custom"),

    /**
     * The plugin manipulates data from an object storage system, like S3.
     */
    OBJECT("Object"),

    /**
     * The plugin manipulates data from a file system, like AWS FSx for NetApp ONTAP,
     * or EFS.
     */
    FILE("File"),

    /**
     * The plugin manipulates data from a database source, such as AWS RDS
     */
    DATABASE("Database");

    private final String displayString;

    private ConnectorPluginCategory(String displayString) {
        this.displayString = displayString;
    }

    /**
     * Returns the capitalised label given to the constant, such as Object for OBJECT, not the
     * constant name.
     */
    @Override
    public String getCategoryString() {
        return displayString;
    }
}
