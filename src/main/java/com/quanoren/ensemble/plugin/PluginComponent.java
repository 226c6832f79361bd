package com.quanoren.ensemble.plugin;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.quanoren.ensemble.config.Component;
import com.quanoren.ensemble.crypt.EncryptionException;
import com.quanoren.ensemble.crypt.EncryptionManager;
import com.quanoren.ensemble.sdk.exception.RetryException;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.Objects;

/**
 * Abstract class for any EMv2 components that tie to a plugin, such as a connector/stage.
 **/

public abstract class PluginComponent<T extends PluginComponent<T>> extends Component<T> {
    private static final long serialVersionUID = 42L;

    private final String pluginName;
    private final PluginConfig pluginConfig;

    /**
     * @param builder The builder that contains the values to use for initialization.
     */
    protected PluginComponent(PluginBuilder<?, ?> builder) {
        super(builder);

        Preconditions.checkArgument(!Strings.isNullOrEmpty(builder.pluginName),
                "Plugin name must be provided");

        Preconditions.checkArgument(builder.pluginConfig != null,
                "Plugin Config must be provided");

        pluginName = builder.pluginName;
        pluginConfig = builder.pluginConfig;
    }

    /**
     * @return the pluginConfig
     */
    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    /**
     * @return The name of the plugin bundle.
     */
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Name", getName())
                .add("UUID", getUuid())
                .add("pluginName", pluginName)
                .toString();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if (that instanceof PluginComponent) {
            final PluginComponent<?> other = (PluginComponent) that;
            return super.equals(other) && Objects.equals(pluginName, other.getPluginName()) &&
                    Objects.equals(pluginConfig, other.getPluginConfig());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(pluginName, pluginConfig, super.hashCode());
    }

    /**
     * Creates a builder that will copy the values from this component.
     *
     * @return A builder that can be used to assist in modifying the values.
     */
    @Override
    public abstract PluginBuilder<T, ?> copy();

    @Override
    public T encryptForExport() throws EncryptionException, RetryException {
        return copy().setPluginConfig(
                ConfigPropertyUtils.encryptPasswordsForExport(getPluginConfig()))
                .build();
    }

    @Override
    public T decryptForImport() throws EncryptionException, RetryException {
        return copy().setPluginConfig(
                ConfigPropertyUtils.decryptPasswordsForImport(getPluginConfig()))
                .build();
    }

    /**
     * Abstract builder class used for constructors and object creation.
     *
     * @param <C> The component class that this builder builds.
     * @param <B> The builder name for recursive class definition.
     */
    public abstract static class PluginBuilder<C extends PluginComponent<C>, B extends PluginBuilder<C, B>> extends Component.Builder<C, B> {
        private String pluginName;
        private PluginConfig pluginConfig;

        public PluginBuilder(C component) {
            super(component);

            this.pluginName = component.getPluginName();
            this.pluginConfig = component.getPluginConfig();
        }

        public PluginBuilder() {}

        public B encryptPasswords(EncryptionManager encryptionManager) throws EncryptionException, RetryException {
            pluginConfig = (PluginConfig) encryptionManager.encryptPasswords(pluginConfig);
            return getThis();
        }

        public B decryptPasswords(EncryptionManager encryptionManager) throws EncryptionException, RetryException {
            pluginConfig = (PluginConfig) encryptionManager.decryptPasswords(pluginConfig);
            return getThis();
        }

        public B updateUnchangedPasswords(PluginConfig persistedPluginConfig) {
            pluginConfig = (PluginConfig) ConfigPropertyUtils.updateUnchangedPasswords(pluginConfig, persistedPluginConfig);
            return getThis();
        }

        /**
         * @param pluginConfig the pluginConfig to set
         */
        public B setPluginConfig(PluginConfig pluginConfig) {
            this.pluginConfig = pluginConfig;
            return getThis();
        }

        /**
         * @param pluginName the pluginName to set
         */
        public B setPluginName(String pluginName) {
            this.pluginName = pluginName;
            return getThis();
        }
    }
}
