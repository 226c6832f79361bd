/*
 * An immutable, named group of configuration properties, made with its Builder. The group has an
 * optional table type (see PropertyGroupType), options (the column names of a table) and a
 * visibility trigger: the group, property and value that make it visible. Its Builder keeps the
 * property builders, so a Config builder can change values in place before building.
 */
package com.quanoren.ensemble.sdk.config;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConfigPropertyGroup implements Serializable {
    private static final long serialVersionUID = 42L;

    private final String name;
    private final String description;
    private final PropertyGroupType type;
    private final List<String> options;
    private final List<ConfigProperty> properties;
    private final String propertyVisibilityGroupName;
    private final String propertyVisibilityTrigger;
    private final String propertyVisibilityTriggerValue;

    private ConfigPropertyGroup(final Builder builder) {
        name = builder.name;
        description = builder.description;
        type = builder.type;
        options = builder.options == null ? null : ImmutableList.copyOf(builder.options);
        final ImmutableList.Builder<ConfigProperty> props = ImmutableList.builder();
        for (final ConfigProperty.Builder property : builder.properties) {
            props.add(property.build());
        }
        properties = props.build();
        propertyVisibilityGroupName = builder.propertyVisibilityGroupName;
        propertyVisibilityTrigger = builder.propertyVisibilityTrigger;
        propertyVisibilityTriggerValue = builder.propertyVisibilityTriggerValue;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the table type of this group, or null for a plain group.
     */
    public PropertyGroupType getType() {
        return type;
    }

    public List<ConfigProperty> getProperties() {
        return properties;
    }

    /**
     * @param propertyName name of the property.
     * @return the first property of this group with that name, or null.
     */
    public ConfigProperty getProperty(final String propertyName) {
        if (properties != null) {
            for (final ConfigProperty property : properties) {
                if (Objects.equals(propertyName, property.getName())) {
                    return property;
                }
            }
        }
        return null;
    }

    /**
     * @return a builder holding a copy of this group and of its properties.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public static Builder builder(final String name, final String description) {
        return new Builder(name, description);
    }

    public static Builder builder(final ConfigPropertyGroup group) {
        return new Builder(group);
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof ConfigPropertyGroup)) {
            return false;
        }
        final ConfigPropertyGroup other = (ConfigPropertyGroup) that;
        return Objects.equals(name, other.name)
                && Objects.equals(description, other.description)
                && type == other.type
                && Objects.equals(options, other.options)
                && Objects.equals(properties, other.properties)
                && Objects.equals(propertyVisibilityGroupName, other.propertyVisibilityGroupName)
                && Objects.equals(propertyVisibilityTrigger, other.propertyVisibilityTrigger)
                && Objects.equals(propertyVisibilityTriggerValue, other.propertyVisibilityTriggerValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, description, type, options, properties, propertyVisibilityGroupName,
                propertyVisibilityTrigger, propertyVisibilityTriggerValue);
    }

    /**
     * Fluent builder of a {@link ConfigPropertyGroup}.
     */
    public static class Builder {
        private String name;
        private String description;
        private PropertyGroupType type;
        private List<String> options;
        private List<ConfigProperty.Builder> properties = new ArrayList<>();
        private String propertyVisibilityGroupName;
        private String propertyVisibilityTrigger;
        private String propertyVisibilityTriggerValue;

        public Builder() {
        }

        public Builder(final String name, final String description) {
            this.name = name;
            this.description = description;
        }

        private Builder(final ConfigPropertyGroup group) {
            name = group.name;
            description = group.description;
            type = group.type;
            options = group.options;
            if (group.properties != null) {
                for (final ConfigProperty property : group.properties) {
                    properties.add(property.copy());
                }
            }
            propertyVisibilityGroupName = group.propertyVisibilityGroupName;
            propertyVisibilityTrigger = group.propertyVisibilityTrigger;
            propertyVisibilityTriggerValue = group.propertyVisibilityTriggerValue;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setType(final PropertyGroupType type) {
            this.type = type;
            return this;
        }

        public Builder setOptions(final List<String> options) {
            this.options = options;
            return this;
        }

        /**
         * Replaces the properties of this group.
         *
         * @param properties builders of the new properties, in order.
         * @return this builder.
         */
        public Builder setConfigProperties(final List<ConfigProperty.Builder> properties) {
            this.properties = new ArrayList<>(properties);
            return this;
        }

        /**
         * Adds a property, replacing the property of the same name if there is one.
         *
         * @param property builder of the property.
         * @return this builder.
         */
        public Builder addProperty(final ConfigProperty.Builder property) {
            for (int i = 0; i < properties.size(); i++) {
                if (Objects.equals(properties.get(i).getName(), property.getName())) {
                    properties.set(i, property);
                    return this;
                }
            }
            properties.add(property);
            return this;
        }

        /**
         * @param groupName name of the group holding the property that makes this group visible.
         * @return this builder.
         */
        public Builder setPropertyVisibilityGroupName(final String groupName) {
            this.propertyVisibilityGroupName = groupName;
            return this;
        }

        /**
         * @param propertyName name of the property that makes this group visible.
         * @return this builder.
         */
        public Builder setPropertyVisibilityTrigger(final String propertyName) {
            this.propertyVisibilityTrigger = propertyName;
            return this;
        }

        /**
         * @param propertyValue value of the trigger property that makes this group visible.
         * @return this builder.
         */
        public Builder setPropertyVisibilityTriggerValue(final String propertyValue) {
            this.propertyVisibilityTriggerValue = propertyValue;
            return this;
        }

        /**
         * Shows this group only while a property of another group holds a given value.
         *
         * @param groupName name of the group holding the trigger property.
         * @param propertyName name of the trigger property.
         * @param propertyValue value of the trigger property that shows this group.
         * @return this builder.
         */
        public Builder setPropertyVisibilityTrigger(final String groupName, final String propertyName,
                final String propertyValue) {
            return setPropertyVisibilityGroupName(groupName)
                    .setPropertyVisibilityTrigger(propertyName)
                    .setPropertyVisibilityTriggerValue(propertyValue);
        }

        public String getName() {
            return name;
        }

        /**
         * @return the builders of the properties, which may be changed in place.
         */
        public List<ConfigProperty.Builder> getProperties() {
            return properties;
        }

        public ConfigPropertyGroup build() {
            return new ConfigPropertyGroup(this);
        }
    }
}
