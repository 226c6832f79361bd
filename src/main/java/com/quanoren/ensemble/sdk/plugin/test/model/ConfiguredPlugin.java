/*
 * Describes a plugin test setup: a plugin name, its PluginConfig, an optional input
 * DocumentTestModel and a list of ActionTestModel entries, built and deserialized through Builder
 * like the other test models. loadMissingValues walks the plugin config and every action's config,
 * group by group and property by property. It returns a new instance in which each property with a
 * null value carries an empty string instead. Equality and hashing use the plugin name alone, so
 * two setups of one plugin with different configs count as equal in sets and as map keys.
 */
package com.quanoren.ensemble.sdk.plugin.test.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@ApiModel(description = "ConfiguredPlugin")
@JsonDeserialize(builder = ConfiguredPlugin.Builder.class)
public class ConfiguredPlugin
{
    private final String pluginName;
    private final PluginConfig pluginConfig;
    private final DocumentTestModel inputDocument;
    private final List<ActionTestModel> actions;

    private ConfiguredPlugin(Builder builder)
    {
        this.pluginName = builder.pluginName;
        this.pluginConfig = builder.pluginConfig;
        this.inputDocument = builder.inputDocument;
        // ImmutableList.copyOf detaches the stored list from the caller's list, so later changes
        // to that list don't reach this instance, and it throws NullPointerException if any
        // element is null; a null list stays null rather than becoming empty.
        this.actions = builder.actions == null ? null : ImmutableList.copyOf(builder.actions);
    }

    @ApiModelProperty(name = "pluginName", value = "", required = true)
    @JsonProperty("pluginName")
    public String getPluginName()
    {
        return pluginName;
    }

    @ApiModelProperty(name = "pluginConfig", value = "", required = true)
    @JsonProperty("pluginConfig")
    public PluginConfig getPluginConfig()
    {
        return pluginConfig;
    }

    @ApiModelProperty(name = "inputDocument", value = "", required = false)
    @JsonProperty("inputDocument")
    public DocumentTestModel getInputDocument()
    {
        return inputDocument;
    }

    @ApiModelProperty(name = "actions", value = "", required = false)
    @JsonProperty("actions")
    public List<ActionTestModel> getActions()
    {
        return actions;
    }

    @Override
    public boolean equals(Object that)
    {
        // Compares pluginName only, and hashCode hashes that same single field, so equal instances
        // always share a hash code.
        if (this == that)
        {
            return true;
        }
        if (that instanceof ConfiguredPlugin)
        {
            ConfiguredPlugin thatConfiguredPlugin = (ConfiguredPlugin)that;
            return Objects.equals(this.getPluginName(), thatConfiguredPlugin.getPluginName());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.getPluginName());
    }

    /**
     * Example: a config group with property a valued null and property b valued "x" yields a copy
     * where a has "" and b still has "x"; pluginName and inputDocument carry over through copy(),
     * and this instance is left unmodified.
     */
    public ConfiguredPlugin loadMissingValues()
    {
        return this.copy()
                   .setPluginConfig(pluginConfig == null ? null : loadMissingValues(pluginConfig))
                   .setActions(actions == null ? null : actions.stream().map(this::loadMissingValues).collect(Collectors.toList()))
                   .build();
    }

    public Builder copy()
    {
        return new Builder(this);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
    public static class Builder
    {
        private String pluginName;
        private PluginConfig pluginConfig;
        private DocumentTestModel inputDocument;
        private List<ActionTestModel> actions;

        private Builder()
        {
        }

        private Builder(ConfiguredPlugin configuredPlugin)
        {
            this.pluginName = configuredPlugin.getPluginName();
            this.pluginConfig = configuredPlugin.getPluginConfig();
            this.inputDocument = configuredPlugin.getInputDocument();
            // Takes over the already immutable list, and build() copies it again, so the new
            // instance and this one can't change each other's actions.
            this.actions = configuredPlugin.getActions();
        }

        public Builder setPluginName(String pluginName)
        {
            this.pluginName = pluginName;
            return this;
        }

        public Builder setPluginConfig(PluginConfig pluginConfig)
        {
            this.pluginConfig = pluginConfig;
            return this;
        }

        public Builder setInputDocument(DocumentTestModel inputDocument)
        {
            this.inputDocument = inputDocument;
            return this;
        }

        public Builder setActions(List<ActionTestModel> actions)
        {
            this.actions = actions;
            return this;
        }

        public ConfiguredPlugin build()
        {
            return new ConfiguredPlugin(this);
        }
    }

    private ConfigProperty.Builder loadMissingValue(ConfigProperty configProperty)
    {
        // Starting from a copy keeps every other attribute of the property; only a null value is
        // replaced, and an existing value, even an empty one, is kept.
        ConfigProperty.Builder builder = configProperty.copy();
        if (configProperty.getValue() == null)
        {
            builder.setValue("");
        }
        return builder;
    }

    private ConfigPropertyGroup.Builder loadMissingValues(ConfigPropertyGroup group)
    {
        // A group with a null property list is copied as it is, because there is nothing to stream
        // over.
        if (group.getProperties() == null)
        {
            return group.copy();
        }
        return group.copy().setConfigProperties(group.getProperties()
                                                     .stream()
                                                     .map(this::loadMissingValue)
                                                     .collect(Collectors.toList()));
    }

    private PluginConfig loadMissingValues(PluginConfig pluginConfig)
    {
        // A null config, or one with a null or empty group list, is returned as the same instance
        // without copying.
        if (pluginConfig == null || pluginConfig.getGroups() == null || pluginConfig.getGroups().isEmpty())
        {
            return pluginConfig;
        }
        return pluginConfig.copy()
                           .setGroups(pluginConfig.getGroups()
                                                  .stream()
                                                  .map(this::loadMissingValues)
                                                  .collect(Collectors.toList()))
                           .build();
    }

    private ActionTestModel loadMissingValues(ActionTestModel actionTestModel)
    {
        // Null actions and actions without a config pass through unchanged; otherwise only the
        // config is replaced, in a copy.
        if (actionTestModel == null || actionTestModel.getConfig() == null)
        {
            return actionTestModel;
        }
        return actionTestModel.copy().setConfig(loadMissingValues(actionTestModel.getConfig())).build();
    }
}
