/*
 * Immutable value for one action in a plugin test: a name, an optional description, a PluginConfig
 * and an availability flag. Instances come only from Builder, either empty through builder() or
 * pre-filled from an existing instance through copy(). Jackson deserializes JSON through the same
 * Builder, calling its set-prefixed methods and then build(). The getters carry the JSON property
 * names and Swagger flags, so serialized output and API docs use one set of names.
 */
package com.quanoren.ensemble.sdk.plugin.test.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Action")
@JsonDeserialize(builder = ActionTestModel.Builder.class)
public class ActionTestModel
{
    private final String name;
    private final String description;
    private final PluginConfig config;
    private final boolean available;

    /**
     * Reads the builder's values at this moment, so later setter calls on the same builder don't
     * change the built instance; config is held by reference, not cloned.
     */
    private ActionTestModel(Builder builder)
    {
        this.name = builder.name;
        this.description = builder.description;
        this.config = builder.config;
        this.available = builder.available;
    }

    @ApiModelProperty(name = "name", value = "", required = true)
    @JsonProperty("name")
    public String getName()
    {
        return name;
    }

    @ApiModelProperty(name = "description", value = "", required = false)
    @JsonProperty("description")
    public String getDescription()
    {
        return description;
    }

    @ApiModelProperty(name = "config", value = "", required = true)
    @JsonProperty("config")
    public PluginConfig getConfig()
    {
        return config;
    }

    @ApiModelProperty(name = "available", value = "", required = true)
    @JsonProperty("available")
    public boolean getAvailable()
    {
        return available;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Pre-fills every field so a caller can replace one value, as ConfiguredPlugin does with the
     * config, and build a new instance while this one stays unchanged.
     */
    public Builder copy()
    {
        return new Builder(this);
    }

    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
    public static class Builder
    {
        private String name;
        private String description;
        private PluginConfig config;
        /**
         * Stays false when never set, including when deserialized JSON omits "available", although
         * Swagger marks it required.
         */
        private boolean available;

        private Builder()
        {
        }

        private Builder(ActionTestModel actionTestModel)
        {
            this.name = actionTestModel.getName();
            this.description = actionTestModel.getDescription();
            this.config = actionTestModel.getConfig();
            this.available = actionTestModel.getAvailable();
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setConfig(PluginConfig config)
        {
            this.config = config;
            return this;
        }

        public Builder setAvailable(boolean available)
        {
            this.available = available;
            return this;
        }

        /**
         * Checks nothing, so a null name or config passes through even though Swagger marks both
         * required.
         */
        public ActionTestModel build()
        {
            return new ActionTestModel(this);
        }
    }
}
