package com.quanoren.ensemble.sdk.stage;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * The category of a stage plugin. The string value of each category is used for display.
 */
public enum StagePluginCategory implements PluginCategory
{
    ANALYZE("Analyze"),

    EXTRACT("Extract"),

    TRANSFORM("Transform"),

    FILTER("Filter"),

    ENRICH("Enrich"),

    STORE("Store"),

    OTHER("Other"),

    ACTION("Action");

    private final String displayString;

    StagePluginCategory(String displayString)
    {
        this.displayString = displayString;
    }

    @Override
    public String getCategoryString()
    {
        return this.displayString;
    }
}
