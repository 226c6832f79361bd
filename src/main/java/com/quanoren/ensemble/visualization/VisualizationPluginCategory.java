package com.quanoren.ensemble.visualization;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * Defines the list of fixed plugin categories and associated display strings used by the plugins of this type.
 *
 */
public enum VisualizationPluginCategory implements PluginCategory
{
    APPLICATION("Application"),
    HARDWARE("Hardware"),
    OBJECTS("Objects"),
    STORAGE("Storage"),
    EVENT("Event"),
    OTHER("Other");

    private final String displayString;

    /**
     * Private constructor for enum
     *
     * @param displayString friendly display name for category
     */
    VisualizationPluginCategory(final String displayString)
    {
        this.displayString = displayString;
    }

    /**
     * Get the visualization plugin category string.
     *
     * @return the visualization plugin category string.
     */
    @Override
    public String getCategoryString()
    {
        return displayString;
    }
}
