/*
 * The description of a single configuration property: its name and value, how it is entered (type,
 * options), whether it is required, the name and description users see, and the property/value
 * pair that makes it visible.
 */
package com.quanoren.ensemble.sdk.config;

import java.util.List;

public interface ConfigPropertyInfo {

    String getName();

    String getValue();

    PropertyType getType();

    boolean isRequired();

    String getUserVisibleName();

    String getUserVisibleDescription();

    /**
     * @return the values to choose from, for RADIO, SELECT and MULTI_SELECT properties.
     */
    List<String> getOptions();

    /**
     * @return name of the property whose value makes this property visible, or null.
     */
    String getPropertyVisibilityTrigger();

    /**
     * @return value of the trigger property that makes this property visible, or null.
     */
    String getPropertyVisibilityTriggerValue();
}
