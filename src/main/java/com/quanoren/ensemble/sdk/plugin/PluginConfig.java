package com.quanoren.ensemble.sdk.plugin;

import com.quanoren.ensemble.sdk.config.Config;

/**
 * All implementing plugins should extend this base class, for example:
 * 
 * <pre>
 *   {@code public class MyConfig extends PluginConfig { 
 *    // config fields, getters etc
 *   }}
 * </pre>
 * 
 */
public class PluginConfig extends Config {
	private static final long serialVersionUID = 42L;

	/**
	 * Constructs this config from a builder.
	 *
	 * @param builder
	 *            builder for this config.
	 */
	protected PluginConfig(final Builder builder) {
		super(builder);
	}

	@Override
	public Builder copy() {
		return builder(this);
	}

	/**
	 * Creates a {@link Builder} with copies of all base config properties.
	 *
	 * @param config
	 *            config to deep copy.
	 * @return builder with deep copies of all properties.
	 */
	public static Builder builder(final PluginConfig config) {
		return new Builder(config);
	}

	/**
	 * Creates a {@link Builder} with default {@link PluginConfig} property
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
	public static class Builder extends Config.Builder<PluginConfig, Builder> {
		private Builder() {
		}

		private Builder(final PluginConfig config) {
			super(config);
		}

		@Override
		public PluginConfig build() {
			return new PluginConfig(this);
		}

		@Override
		protected Builder getThis() {
			return this;
		}
	}
}
