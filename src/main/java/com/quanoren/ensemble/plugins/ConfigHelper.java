package com.quanoren.ensemble.plugins;

import com.quanoren.ensemble.sdk.config.Config;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.PropertyGroupType;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.task.model.TaskConfig;

import java.util.stream.Collectors;

public class ConfigHelper {
  public static Config merge(final Config defaultConfig, final Config incomingConfig) {
    final Config.Builder<Config, ?> builder =
        mergeConfigs(Config.configBuilder(), defaultConfig, incomingConfig);
    return builder.build();
  }

  public static PluginConfig merge(
      final PluginConfig defaultConfig, final PluginConfig incomingConfig) {
    final Config.Builder<PluginConfig, ?> builder =
        mergeConfigs(PluginConfig.builder(), defaultConfig, incomingConfig);
    return builder.build();
  }

  public static TaskConfig merge(TaskConfig defaultConfig, TaskConfig incomingConfig) {
    final TaskConfig.Builder builder =
        (TaskConfig.Builder) mergeConfigs(TaskConfig.builder(), defaultConfig, incomingConfig);
    return builder.build();
  }

  private static <C extends Config, T extends Config.Builder<C, T>> Config.Builder<C, T> mergeConfigs(
      Config.Builder<C, T> builder,
      final Config defaultConfig,
      final Config incomingConfig) {
    for (final ConfigPropertyGroup group : defaultConfig.getGroups()) {
      final ConfigPropertyGroup groupToMerge = incomingConfig.getGroup(group.getName());
      ConfigPropertyGroup.Builder groupBuilder = ConfigPropertyGroup.builder(group);
      // for KEY_VALUE_TABLE and SINGLE_VALUE_TABLE groups all incoming properties
      // replace the properties of the group; other group types are merged property by property
      if (groupToMerge != null) {

        // look for types that have different requirements for being merged (table data vs property
        // groups)
        if (group.getType() != null
            && (group.getType().equals(PropertyGroupType.KEY_VALUE_TABLE)
                || group.getType().equals(PropertyGroupType.SINGLE_VALUE_TABLE))) {
          groupBuilder.setConfigProperties(
              groupToMerge.getProperties().stream()
                  .map(e -> ConfigProperty.builder(e))
                  .collect(Collectors.toList()));
        } else {
          for (final ConfigProperty propertyToMerge : groupToMerge.getProperties()) {
            final ConfigProperty groupProperty = group.getProperty(propertyToMerge.getName());

            // a known property takes its value from the incoming config
            if (groupProperty != null) {
              groupBuilder.addProperty(
                  ConfigProperty.builder(groupProperty).setValue(propertyToMerge.getValue()));
              // when merging the properties, if a matching property is not present in the existing
              // properties, then only keep the property in the merged properties if it is NOT a
              // REQUIRED property
            } else if (!propertyToMerge.isRequired()) {
              groupBuilder.addProperty(
                  ConfigProperty.builder(propertyToMerge).setValue(propertyToMerge.getValue()));
            }
          }
        }
      }
      builder.addGroup(groupBuilder);
    }
    return builder;
  }
}
