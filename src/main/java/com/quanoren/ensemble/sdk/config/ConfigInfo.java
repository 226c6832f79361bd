/*
 * Read-only view of a Config: its property groups in order, and lookups of a group, a property or
 * a property value by name.
 */
package com.quanoren.ensemble.sdk.config;

import java.util.List;

public interface ConfigInfo {

    /**
     * @return the property groups, in order.
     */
    List<ConfigPropertyGroup> getGroups();

    /**
     * @param name name of the group.
     * @return the first group with that name, or null.
     */
    ConfigPropertyGroup getGroup(String name);

    /**
     * @param name name of the property.
     * @return the first property with that name in any group, or null.
     */
    ConfigProperty getProperty(String name);

    /**
     * @param name name of the property.
     * @return the value of the first property with that name, or null when there is none.
     */
    String getPropertyValue(String name);
}
