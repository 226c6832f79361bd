/*
 * Returned by DocumentActionFactoryFacade.createAction, this exposes a built action, its
 * processor, the plugin's names and description, and component identity.
 */
package com.quanoren.ensemble.pipeline.action;

import com.quanoren.ensemble.sdk.action.Action;
import com.quanoren.ensemble.sdk.action.DocumentActionProcessor;

import java.util.UUID;

public interface DocumentActionFacade {

	public Action getAction();
	
	public DocumentActionProcessor getActionProcessor();

	public String getPluginName();

	public String getPluginDisplayName();

	public String getPluginDescription();

	/**
	 * ActionPlugin reports the same component UUID and type.
	 */
	public UUID getComponentUuid();

	public String getComponentType();

	
}
