/*
 * An immutable configuration property, made with its Builder. A property built without a type is
 * a TEXT property. Two properties are equal when all their values are.
 */
package com.quanoren.ensemble.sdk.config;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Implements ConfigPropertyInfo, which lets Builder(ConfigPropertyInfo) and builder(info) copy a
 * built property the same way as any other implementation.
 */
public class ConfigProperty implements ConfigPropertyInfo, Serializable {
    private static final long serialVersionUID = 42L;

    private final String name;
    private final String value;
    private final PropertyType type;
    private final boolean required;
    private final String userVisibleName;
    private final String userVisibleDescription;
    /**
     * Null when the builder had no options; otherwise an immutable list, so callers of getOptions
     * cannot change it.
     */
    private final List<String> options;
    private final String propertyVisibilityTrigger;
    private final String propertyVisibilityTriggerValue;

    private ConfigProperty(final Builder builder) {
        name = builder.name;
        value = builder.value;
        // type may be null: the TEXT default applies only to a no-argument Builder, and
        // Builder(info) or setType(null) can replace it.
        type = builder.type;
        required = builder.required;
        userVisibleName = builder.userVisibleName;
        userVisibleDescription = builder.userVisibleDescription;
        // The copy detaches the property from the list given to the builder, so later edits to
        // that list do not reach built properties; ImmutableList.copyOf throws
        // NullPointerException if the list holds a null element, so options such as [a, null] fail
        // here.
        options = builder.options == null ? null : ImmutableList.copyOf(builder.options);
        propertyVisibilityTrigger = builder.propertyVisibilityTrigger;
        propertyVisibilityTriggerValue = builder.propertyVisibilityTriggerValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getUserVisibleName() {
        return userVisibleName;
    }

    @Override
    public String getUserVisibleDescription() {
        return userVisibleDescription;
    }

    @Override
    public List<String> getOptions() {
        return options;
    }

    @Override
    public String getPropertyVisibilityTrigger() {
        return propertyVisibilityTrigger;
    }

    @Override
    public String getPropertyVisibilityTriggerValue() {
        return propertyVisibilityTriggerValue;
    }

    /**
     * @return a builder holding a copy of this property.
     */
    public Builder copy() {
        // Goes through Builder(ConfigPropertyInfo), which this class satisfies; the builder shares
        // the immutable options list until setOptions replaces it, and build copies it again.
        return new Builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @param info property to copy.
     * @return a builder holding a copy of the given property.
     */
    public static Builder builder(final ConfigPropertyInfo info) {
        // Any ConfigPropertyInfo works; its options list is held as returned by getOptions and
        // only copied at build, so edits to it before build are included.
        return new Builder(info);
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof ConfigProperty)) {
            return false;
        }
        final ConfigProperty other = (ConfigProperty) that;
        // All nine fields take part; Objects.equals treats two nulls as equal, so properties that
        // both lack a value can still match, and type is compared by identity.
        return required == other.required
                && Objects.equals(name, other.name)
                && Objects.equals(value, other.value)
                && type == other.type
                && Objects.equals(userVisibleName, other.userVisibleName)
                && Objects.equals(userVisibleDescription, other.userVisibleDescription)
                && Objects.equals(options, other.options)
                && Objects.equals(propertyVisibilityTrigger, other.propertyVisibilityTrigger)
                && Objects.equals(propertyVisibilityTriggerValue, other.propertyVisibilityTriggerValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal properties get equal hash
        // codes.
        return Objects.hash(name, value, type, required, userVisibleName, userVisibleDescription, options,
                propertyVisibilityTrigger, propertyVisibilityTriggerValue);
    }

    /**
     * Fluent builder of a {@link ConfigProperty}.
     */
    public static class Builder {
        private String name;
        private String value;
        private PropertyType type = PropertyType.TEXT;
        private boolean required;
        private String userVisibleName;
        private String userVisibleDescription;
        private List<String> options;
        private String propertyVisibilityTrigger;
        private String propertyVisibilityTriggerValue;

        public Builder() {
        }

        /**
         * Copies every field from info, overwriting the TEXT default with info's type even when
         * that is null; a null info throws NullPointerException on the first call.
         */
        public Builder(final ConfigPropertyInfo info) {
            name = info.getName();
            value = info.getValue();
            type = info.getType();
            required = info.isRequired();
            userVisibleName = info.getUserVisibleName();
            userVisibleDescription = info.getUserVisibleDescription();
            options = info.getOptions();
            propertyVisibilityTrigger = info.getPropertyVisibilityTrigger();
            propertyVisibilityTriggerValue = info.getPropertyVisibilityTriggerValue();
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setValue(final String value) {
            this.value = value;
            return this;
        }

        public Builder setType(final PropertyType type) {
            this.type = type;
            return this;
        }

        public Builder setRequired(final boolean required) {
            this.required = required;
            return this;
        }

        public Builder setUserVisibleName(final String userVisibleName) {
            this.userVisibleName = userVisibleName;
            return this;
        }

        public Builder setUserVisibleDescription(final String userVisibleDescription) {
            this.userVisibleDescription = userVisibleDescription;
            return this;
        }

        public Builder setOptions(final List<String> options) {
            // Kept by reference until build, so changes made to this list between setOptions and
            // build are included in the built property.
            this.options = options;
            return this;
        }

        /**
         * Shows this property only while another property holds a given value.
         *
         * @param propertyName name of the trigger property.
         * @param propertyValue value of the trigger property that shows this one.
         * @return this builder.
         */
        public Builder setPropertyVisibilityTrigger(final String propertyName, final String propertyValue) {
            // The two trigger fields are written only here and always together; passing nulls
            // clears both.
            this.propertyVisibilityTrigger = propertyName;
            this.propertyVisibilityTriggerValue = propertyValue;
            return this;
        }

        /**
         * ConfigPropertyGroup.Builder.addProperty reads getName to replace an existing builder
         * that has the same name.
         */
        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public PropertyType getType() {
            return type;
        }

        /**
         * Each call makes a new, independent property from the current state, so one builder can
         * produce several properties, e.g. build, setValue("x"), build gives two properties
         * differing only in value.
         */
        public ConfigProperty build() {
            return new ConfigProperty(this);
        }
    }
}
