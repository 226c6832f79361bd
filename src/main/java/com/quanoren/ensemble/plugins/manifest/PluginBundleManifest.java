package com.quanoren.ensemble.plugins.manifest;

import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * Class represents the format of the plugin bundle manifest.
 *
 */
public class PluginBundleManifest
{
    private String displayName; 
    private String description; 
    private String bundleName; 
    private String version; 
    private List<PluginManifest> plugins;

    /**
     * Build a new empty plugin bundle manifest
     */
    public PluginBundleManifest() {}

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the bundleName
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return the plugins
     */
    public List<PluginManifest> getPlugins() {
        return plugins;
    }

    /**
     * toString
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("displayName", displayName)
                                               .add("description", description)
                                               .add("bundleName", bundleName)
                                               .add("version", version)
                                               .add("plugins", plugins)
                                               .toString();
    }

}
