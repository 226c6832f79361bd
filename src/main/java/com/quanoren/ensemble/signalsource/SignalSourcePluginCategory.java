package com.quanoren.ensemble.signalsource;

import com.quanoren.ensemble.sdk.plugin.PluginCategory;

/**
 * The {@link PluginCategory} of the specific types of {@link SignalSourcePlugin}s
 */
public enum SignalSourcePluginCategory implements PluginCategory {
    HCP("Hcp");

    private final String displayString;

    private SignalSourcePluginCategory(String displayString){
        this.displayString = displayString;
    }

    @Override
    public String getCategoryString() {
        return displayString;
    }
}
