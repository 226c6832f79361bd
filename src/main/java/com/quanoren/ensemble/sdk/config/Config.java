/*
 * Base of every configuration (plugin, task and test-harness configs): an ordered list of property
 * groups, with lookups by name. A Config is immutable; copy() gives a builder with deep copies of
 * its groups, in which values may be changed before building a new Config of the same class.
 * Subclasses bring their own Builder, extending the generic Config.Builder.
 */
package com.quanoren.ensemble.sdk.config;

import com.google.common.collect.ImmutableList;
import com.quanoren.commons.util.StringUtils;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Config implements ConfigInfo, Serializable {
    private static final long serialVersionUID = 42L;

    private final List<ConfigPropertyGroup> groups;

    /**
     * Constructs this config from a builder.
     *
     * @param builder
     *            builder for this config.
     */
    protected Config(final Builder<?, ?> builder) {
        final ImmutableList.Builder<ConfigPropertyGroup> built = ImmutableList.builder();
        for (final ConfigPropertyGroup.Builder group : builder.groups) {
            built.add(group.build());
        }
        groups = built.build();
    }

    /**
     * @return a builder of a plain {@link Config}.
     */
    public static Builder<Config, ?> configBuilder() {
        return new ConfigBuilder();
    }

    @Override
    public List<ConfigPropertyGroup> getGroups() {
        return groups;
    }

    @Override
    public ConfigPropertyGroup getGroup(final String name) {
        if (groups != null) {
            for (final ConfigPropertyGroup group : groups) {
                if (Objects.equals(name, group.getName())) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public ConfigProperty getProperty(final String name) {
        if (groups != null) {
            for (final ConfigPropertyGroup group : groups) {
                final ConfigProperty property = group.getProperty(name);
                if (property != null) {
                    return property;
                }
            }
        }
        return null;
    }

    @Override
    public String getPropertyValue(final String name) {
        final ConfigProperty property = getProperty(name);
        return property == null ? null : property.getValue();
    }

    /**
     * @param property the property to look up, by its name.
     * @return the value of the first property with the same name, or null when there is none.
     */
    public String getPropertyValue(final ConfigPropertyInfo property) {
        return getPropertyValue(property.getName());
    }

    /**
     * @param name name of the property.
     * @param defaultValue value to return when the property is missing, has no value or an empty one.
     * @return the value of the property, or the default.
     */
    public String getPropertyValueOrDefault(final String name, final String defaultValue) {
        final String value = getPropertyValue(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /**
     * @return a builder with deep copies of the groups of this config, that builds the same class.
     */
    public Builder<?, ?> copy() {
        return new ConfigBuilder(this);
    }

    /**
     * Checks a config against the defaults that declare its properties.
     *
     * @param defaultConfig the default config, which tells which properties are required.
     * @param config the config to check.
     * @throws ConfigurationException if the config is missing, or a required property has no value in it.
     */
    public static void validateConfig(final Config defaultConfig, final Config config) throws ConfigurationException {
        if (config == null) {
            throw new ConfigurationException("Config must be provided");
        }
        for (final ConfigPropertyGroup group : defaultConfig.getGroups()) {
            for (final ConfigProperty property : group.getProperties()) {
                if (property.isRequired() && StringUtils.isNullOrBlank(config.getPropertyValue(property.getName()))) {
                    throw new ConfigurationException("Missing value for required property: "
                            + (property.getUserVisibleName() == null ? property.getName() : property.getUserVisibleName()));
                }
            }
        }
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        if (that == null || getClass() != that.getClass()) {
            return false;
        }
        return Objects.equals(groups, ((Config) that).groups);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(groups);
    }

    /**
     * Fluent builder of a config.
     *
     * @param <C> the config class built.
     * @param <B> the builder class itself, returned by the setters.
     */
    public abstract static class Builder<C extends Config, B extends Builder<C, B>> {
        private final List<ConfigPropertyGroup.Builder> groups = new ArrayList<>();

        protected Builder() {
        }

        /**
         * @param config config whose groups and properties are deep copied.
         */
        protected Builder(final Config config) {
            if (config.getGroups() != null) {
                for (final ConfigPropertyGroup group : config.getGroups()) {
                    groups.add(group.copy());
                }
            }
        }

        /**
         * Adds a copy of the group.
         *
         * @param group builder of the group.
         * @return this builder.
         */
        public B addGroup(final ConfigPropertyGroup.Builder group) {
            groups.add(group.build().copy());
            return getThis();
        }

        /**
         * Replaces the group of the same name with a copy of this one, or adds it.
         *
         * @param group builder of the group.
         * @return this builder.
         */
        public B setGroup(final ConfigPropertyGroup.Builder group) {
            for (int i = 0; i < groups.size(); i++) {
                if (Objects.equals(groups.get(i).getName(), group.getName())) {
                    groups.set(i, group.build().copy());
                    return getThis();
                }
            }
            return addGroup(group);
        }

        /**
         * Replaces all groups with copies of these.
         *
         * @param groups builders of the groups, in order.
         * @return this builder.
         */
        public B setGroups(final List<ConfigPropertyGroup.Builder> groups) {
            this.groups.clear();
            for (final ConfigPropertyGroup.Builder group : groups) {
                addGroup(group);
            }
            return getThis();
        }

        /**
         * @return the builders of the groups, which may be changed in place.
         */
        public List<ConfigPropertyGroup.Builder> getBuilderPropertyGroups() {
            return groups;
        }

        public abstract C build();

        protected abstract B getThis();
    }

    private static final class ConfigBuilder extends Builder<Config, ConfigBuilder> {
        private ConfigBuilder() {
        }

        private ConfigBuilder(final Config config) {
            super(config);
        }

        @Override
        public Config build() {
            return new Config(this);
        }

        @Override
        protected ConfigBuilder getThis() {
            return this;
        }
    }
}
