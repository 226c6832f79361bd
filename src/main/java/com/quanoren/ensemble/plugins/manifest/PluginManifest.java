/*
 * Holds one plugin entry of a bundle manifest as three strings and gives it value semantics: two
 * entries are equal when type, name and implementation each match or are both null, and the hash
 * uses the same three fields so equal entries hash alike.
 */
package com.quanoren.ensemble.plugins.manifest;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * Class representing the format of the plugins section of the plugin
 * bundle manifest.
 *
 */
public class PluginManifest
{
    /**
     * No constructor or setter in this class assigns these fields, so they stay null unless set
     * from outside it.
     */
    private String pluginType;
    private String pluginName;
    private String pluginImplementation;
    
    /**
     * Constructor for a empty plugin manifest
     */
    public PluginManifest() {}
    
    /**
     * @return the pluginType
     */
    public String getPluginType() {
        return pluginType;
    }
    
    /**
     * @return the pluginName
     */
    public String getPluginName() {
        return pluginName;
    }
    
    /**
     * @return the pluginImplementation
     */
    public String getPluginImplementation() {
        return pluginImplementation;
    }

    @Override
    public boolean equals(Object that) {

        if (this == that) return true;
        // A null argument fails this test, so equals(null) returns false.
        if (that instanceof PluginManifest) {
            PluginManifest thatPath = (PluginManifest) that;
            // Objects.equals counts two nulls as equal, so two empty manifests compare equal.
            return Objects.equals(getPluginType(), thatPath.getPluginType()) &&
                   Objects.equals(getPluginName(), thatPath.getPluginName()) &&
                   Objects.equals(getPluginImplementation(), thatPath.getPluginImplementation());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals; a field added to one must be added to the
        // other.
        return Objects.hash(getPluginType(),
                            getPluginName(),
                            getPluginImplementation());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("plugin", pluginType)
                                               .add("name", getPluginName())
                                               .add("implementation", pluginImplementation)
                                               .toString();
    }

}
