package com.quanoren.ensemble.plugin.update;

import com.quanoren.ensemble.sdk.config.ConfigInfo;
import com.quanoren.ensemble.sdk.task.ActionStep;

import java.util.List;

public interface ProductUpdate {

	/**
	 * Returns a list of actions that can be executed to check the health of the system and data
	 * before the update process is executed. Actions are executed synchronously in the order
	 * returned, prior to calling {@link #getUpdateActions(UpdateSession)}. The results of the
	 * execution of these actions will determine whether the product {@linkplain #getUpdateActions}
	 * actions are executed.
	 * 
	 * @param session
	 *            an active {@link UpdateSession} object retrieved by invoking
	 *            {@link #startSession()}
	 * @return a list of {@link ActionStep} that will be executed successively
	 * @throws UpdateOperationFailedException
	 * @deprecated Use {@link #getPrecheckActions(UpdateSession, ConfigInfo)} instead
	 */
	@Deprecated
	List<? extends ActionStep> getPrecheckActions(UpdateSession session) throws UpdateOperationFailedException;

	/**
	 * Returns a list of actions that can be executed to check the health of the system and data
	 * before the update process is executed. Actions are executed synchronously in the order
	 * returned, prior to calling {@link #getUpdateActions(UpdateSession,ConfigInfo)}. The results
	 * of the execution of these actions will determine whether the product
	 * {@linkplain #getUpdateActions} actions are executed.
	 * 
	 * @param session
	 *            an active {@link UpdateSession} object retrieved by invoking
	 *            {@link #startSession()}
	 * @param config
	 *            the product update plugin configuration
	 * @return a list of {@link ActionStep} that will be executed successively
	 * @throws UpdateOperationFailedException
	 */
	List<? extends ActionStep> getPrecheckActions(UpdateSession session, ConfigInfo config) throws UpdateOperationFailedException;

	/**
	 * Returns a list of actions that can be executed to take the actual product update actions
	 * <strong>after</strong> all steps returned by {@link #getPrecheckActions(UpdateSession)} were
	 * executed, and only if the health of the system allows the whole process to continue.
	 * Actions are executed synchronously in the order returned.
	 * 
	 * @param session
	 *            an active {@link UpdateSession} object retrieved by invoking
	 *            {@link #startSession()}
	 * @return a list of {@link ActionStep} that will be executed successively if previous steps are
	 *         executed successfully
	 * @throws UpdateOperationFailedException
	 * @deprecated Use {@link #getUpdateActions(UpdateSession, ConfigInfo)} instead
	 */
	@Deprecated
	List<? extends ActionStep> getUpdateActions(UpdateSession session) throws UpdateOperationFailedException;

	/**
	 * Returns a list of actions that can be executed to take the actual product update actions
	 * <strong>after</strong> all steps returned by
	 * {@link #getPrecheckActions(UpdateSession, ConfigInfo)} were executed, and only if the health
	 * of the system allows the whole process to continue. Actions are executed synchronously in the
	 * order returned.
	 * 
	 * @param session
	 *            an active {@link UpdateSession} object retrieved by invoking
	 *            {@link #startSession()}
	 * @param config
	 *            the product update plugin configuration
	 * @return a list of {@link ActionStep} that will be executed successively if previous steps are
	 *         executed successfully
	 * @throws UpdateOperationFailedException
	 */
	List<? extends ActionStep> getUpdateActions(UpdateSession session, ConfigInfo config) throws UpdateOperationFailedException;
	
	
	/**
	 * Runs an update action from the list given by {@link #getPrecheckActions} or 
	 * {@link #getUpdateActions}.
	 * 
	 * @param session
	 *            an active {@link UpdateSession} object retrieved by invoking
	 *            {@link #startSession()}
	 * @param updateAction
	 *            the action to run
	 * @throws UpdateOperationFailedException
	 *             if the given action failed
	 */
	void runUpdateAction(UpdateSession session, ActionStep updateAction) throws UpdateOperationFailedException;

	/**
	 * Starts an update session that allows this plugin to hold any resources that would be valid
	 * only during a complete update process.
	 * 
	 * @return {@link UpdateSession} A product update session
	 * @throws UpdateConfigurationException
	 * @throws UpdateOperationFailedException
	 */
	UpdateSession startSession() throws UpdateConfigurationException, UpdateOperationFailedException;

	/**
	 * Provides a default configuration for this plugin.
	 * 
	 * @param session
	 *            an active {@link UpdateSession} object retrieved by invoking
	 *            {@link #startSession()}
	 * @return the default {@link ConfigInfo}
	 * @throws UpdateOperationFailedException
	 */
	ConfigInfo getDefaultUpdateConfig(UpdateSession session) throws UpdateOperationFailedException;

}
