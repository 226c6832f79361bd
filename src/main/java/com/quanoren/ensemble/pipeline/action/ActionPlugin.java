package com.quanoren.ensemble.pipeline.action;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.stage.StagePlugin;

import java.util.UUID;

/**
 * Think of this interface as a wrapper around the ActionProcessor.
 * It needs to return the component UUID, type and several other
 * facts that originate from the controller level.
 * 
*/
public interface ActionPlugin extends StagePlugin {

	/**
	 * Get the identifier for the component this action is.
	 * @return the uuid of the component
	 */
	public UUID getComponentUuid();

	/**
	 * Get the type of component (stage or action)
	 * @return the component type identifier
	 */
	public String getComponentType();
		
	public ActionPlugin buildActionPlugin(PluginConfig config,
			PluginCallback ensembleCallback, DocumentActionFacade facade) throws ConfigurationException;

}
