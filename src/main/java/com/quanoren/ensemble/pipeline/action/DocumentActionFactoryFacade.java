package com.quanoren.ensemble.pipeline.action;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.UUID;

/**
 * Facade class for the document action factory.
 *
 */
public interface DocumentActionFactoryFacade {

	/**
	 * Creates and builds an action and wraps it in an action facade.
	 * @param uuid the id of the component.
	 * @param pluginName the name of the plugin
	 * @param componentType the component type
	 * @param pluginConfig The plugin config to set
	 * @param pluginCallback The plugin call back to set
	 * @return the facade instance
	 */
	public DocumentActionFacade createAction(UUID uuid, String pluginName, String componentType,
			PluginConfig pluginConfig, PluginCallback pluginCallback)
			throws ConfigurationException, PluginOperationFailedException;
			
}
