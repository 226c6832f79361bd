package com.quanoren.ensemble.sdk.plugin.test;

import com.google.common.collect.ImmutableSet;
import com.quanoren.ensemble.sdk.config.Config;
import com.quanoren.ensemble.sdk.plugin.test.model.ConfiguredPlugin;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * All implementing plugins tests should extend this base class, for example:
 * 
 * <pre>
 *   {@code public class MyConfig extends PluginTestConfig { 
 *    // config fields, getters etc
 *   }}
 * </pre>
 * 
 */
public class PluginTestConfig extends Config {
	private static final long serialVersionUID = 42L;

	private final Set<ConfiguredPlugin> configuredPlugins;

	/**
	 * Constructs this config from a builder.
	 *
	 * @param builder
	 *            builder for this config.
	 */
	protected PluginTestConfig(final Builder builder) {
		super(builder);
		configuredPlugins = builder.configuredPlugins == null
				? null
				: ImmutableSet.copyOf(builder.configuredPlugins);
	}

	/**
	 * Gets the configured plugins.
	 *
	 * @return the configured plugins.
	 */
	public Set<ConfiguredPlugin> getConfiguredPlugins() {
		return configuredPlugins;
	}

	/**
	 * Loads any missing values.
	 *
	 * @return a new {@link PluginTestConfig} copy with missing values loaded.
	 */
	PluginTestConfig loadMissingValues() {
		return configuredPlugins == null || configuredPlugins.isEmpty() ? this
				: builder().setConfiguredPlugins(
						configuredPlugins.stream().map(ConfiguredPlugin::loadMissingValues).collect(Collectors.toSet())
				).build();
	}

	@Override
	public Builder copy() {
		return new Builder(this);
	}

	/**
	 * Creates a {@link Builder} with default {@link PluginTestConfig} property
	 * values.
	 *
	 * @return builder with default values.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Fluent builder for constructing an instance of this class.
	 */
	public static class Builder extends Config.Builder<PluginTestConfig, Builder> {
		private Set<ConfiguredPlugin> configuredPlugins;

		private Builder() {
		}

		private Builder(PluginTestConfig pluginTestConfig) {
			configuredPlugins = pluginTestConfig.getConfiguredPlugins();
		}

		public Builder setConfiguredPlugins(Set<ConfiguredPlugin> pluginConfigs) {
			configuredPlugins = pluginConfigs;
			return this;
		}

		@Override
		public PluginTestConfig build() {
			return new PluginTestConfig(this);
		}

		@Override
		protected Builder getThis() {
			return this;
		}
	}
}
