package com.quanoren.ensemble.sdk.plugin;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;

/**
 * Defines the interface for a plugin.
 */
public interface Plugin {
	/**
	 * Read only getter. Gets the plugin display name.
	 * 
	 * @return plugin display name
	 */
	String getDisplayName();

	/**
	 * Read only getter. Gets the plugin name.
	 * 
	 * @return plugin name
	 */
	String getName();

	/**
	 * Read only getter. Gets the plugin description.
	 * 
	 * @return plugin description
	 */
	String getDescription();

	/**
	 * Read only getter. Gets the plugin long description; the description by default.
	 * 
	 * @return plugin long description
	 */
	default String getLongDescription() {
		return getDescription();
	}

	/**
	 * Gets the default configuration class for the plugin.
	 * 
	 * @return plugin default configuration
	 */
	PluginConfig getDefaultConfig();

	/**
	 * Gets the category at which this plugin is registered.
	 * 
	 * @return plugin category
	 */
	PluginCategory getCategory();

	/**
	 * Gets the sub-category at which this plugin is registered.
	 * 
	 * @return plugin sub-category
	 */
	String getSubCategory();

	/**
	 * Validates that the configuration user to build this plugin is valid.
	 *
	 * @param config
	 *            the plugin configuration
	 * @throws ConfigurationException.
	 */
	void validateConfig(PluginConfig config) throws ConfigurationException;

	/**
	 * Builds a {@link Plugin} from the supplied configuration.
	 * 
	 * @param config
	 *            – the plugin configuration
	 * @param pluginCallback
	 * @throws ConfigurationException
	 * @return a plugin representation based off configuration
	 */
	Plugin build(final PluginConfig config, PluginCallback pluginCallback) throws ConfigurationException;

	/**
	 * The host of external system the plugin connects to
	 * 
	 * @return hostname
	 */
	String getHost();

	/**
	 * The port external system the plugin connects to
	 * 
	 * @return port
	 */
	Integer getPort() throws ConfigurationException;

	/**
	 * The type of certificate plugin requires for the connection
	 * 
	 * @return certificate protocol
	 */
	default CertificateProtocol getCertificateProtocol() throws ConfigurationException {
		return CertificateProtocol.SSL_SOCKET;
	}

	/**
	 * Starts a session of this plugin. This could open a network connection
	 * etc.
	 * 
	 * @throws ConfigurationException
	 * @throws PluginOperationFailedException
	 * @return plugin session
	 */
	PluginSession startSession() throws ConfigurationException, PluginOperationFailedException;
}
