package com.quanoren.ensemble.update;

import com.quanoren.ensemble.exception.ComponentNotFoundException;
import com.quanoren.ensemble.exception.ComponentUnavailableException;
import com.quanoren.ensemble.exception.DuplicateComponentException;
import com.quanoren.ensemble.exception.InvalidComponentException;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.exception.RetryException;
import com.quanoren.ensemble.task.model.Task;
import com.quanoren.ensemble.task.system.exception.ActionException;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Public interface for updating ensemble
 *
 */
public interface UpdateManager {

    String UPDATE_PLUGIN_BUNDLE_NAME = "com.quanoren.ensemble.plugins.update";
    String UPDATE_PLUGIN_FILE_PREFIX = "update-core-";
    String UPDATE_PLUGIN_FILE_NAME = "update-plugin.jar";

    /**
     * Determine if updating is currently in progress.
     *
     * @return True if updating is in progress, false otherwise
     * @throws RetryException If there was an underlying error retrieving the required information
     *                        It is worth retrying the call
     */
    boolean isUpdating() throws RetryException;

    /**
     * Get the historic list of updates that have been applied.
     *
     * @throws ComponentNotFoundException The history could not be found
     * @throws ComponentUnavailableException The history component could not be retrieved at this time.
     * @throws ConfigurationException There was an error loading a component
     * @throws RetryException An underlying error occurred retrieving the components
     */
    List<HistoricUpdate> getUpdateHistory() throws ComponentNotFoundException,
                                    ComponentUnavailableException, ConfigurationException, RetryException;

    /**
     * Upload an update for being applied.
     *
     * @throws ComponentNotFoundException Components required to run the operation can't be loaded
     * @throws ComponentUnavailableException A component required for the update could not be retrieved
     *                                         at this time but may be later
     * @throws DuplicateComponentException The update already exists
     * @throws InvalidComponentException The update is invalid
     * @throws RetryException There was an error persisting the update
     */
    void upload(InputStream data) throws ComponentNotFoundException, ComponentUnavailableException,
        DuplicateComponentException, InvalidComponentException, RetryException;

    // Delete the uploaded update
    void deleteUpload() throws ComponentNotFoundException, ComponentUnavailableException,
        DuplicateComponentException, InvalidComponentException, RetryException;

    /**
     * Start updating ensemble from V1. A simplified version of beginUpdate made just for
     * updating v1
     *
     * @throws InvalidComponentException An invalid update or historic update has been stored in the
     *                                  component storage
     * @throws ComponentNotFoundException Components required to run the operation can't be loaded
     * @throws ComponentUnavailableException A component required for the update could not be retrieved
     *                                         at this time but may be later
     * @throws RetryException There was an error persisting the task
     */
    void beginUpdateFromV1() throws ComponentNotFoundException, ComponentUnavailableException,
        InvalidComponentException, RetryException;

    /**
     * Start updating ensemble.
     *
     * @throws InvalidComponentException An invalid update or historic update has been stored in the
     *                                  component storage
     * @throws ComponentNotFoundException Components required to run the operation can't be loaded
     * @throws ComponentUnavailableException A component required for the update could not be retrieved
     *                                         at this time but may be later
     * @throws RetryException There was an error persisting the task
     */
    Task beginUpdate() throws ComponentNotFoundException, ComponentUnavailableException,
        InvalidComponentException, RetryException;

    /**
     * Get the actions used to determine if the update can be safely applied.
     *
     * @throws ComponentNotFoundException Components required to provide the plugin can't be loaded
     * @throws ComponentUnavailableException A component required for the plugin could not be
     *                                         retrieved at this time but may be later
     * @throws ConfigurationException There was an error loading a component
     * @throws PluginOperationFailedException There was an error running the update plugin
     * @throws RetryException An underlying error occurred retrieving the plugin
     */
    List<ActionReference> getPrecheckActions() throws ComponentNotFoundException,
        ConfigurationException, PluginOperationFailedException,
        ComponentUnavailableException, RetryException;

    /**
     * Get the actions to apply the update.
     *
     * @throws ComponentNotFoundException Components required to provide the plugin can't be loaded
     * @throws ComponentUnavailableException A component required for the plugin could not be
     *                                         retrieved at this time but may be later
     * @throws ConfigurationException There was an error loading a component
     * @throws IOException There was an error loading the plugin
     * @throws PluginOperationFailedException There was an error running the update plugin
     * @throws RetryException An underlying error occurred retrieving the plugin
     */
    List<ActionReference> getUpdateActions() throws ComponentNotFoundException,
        ComponentUnavailableException, ConfigurationException, IOException,
        PluginOperationFailedException, RetryException;

    /**
     * Get the current update task.
     *
     * @return The task, or {@code null} if it is not currently running
     * @throws ComponentNotFoundException Components required to provide the update can't be loaded
     * @throws ComponentUnavailableException A component required for update could not be retrieved
     *                                         at this time but may be later
     * @throws ConfigurationException There was an error loading a component
     * @throws RetryException An underlying error occurred retrieving the task
     */
    Task getUpdateTask() throws ComponentNotFoundException, ComponentUnavailableException,
        ConfigurationException, RetryException;

    /**
     * Get the current status of update.
     *
     * @throws ComponentNotFoundException Components required to determine the status can't be loaded
     * @throws ComponentUnavailableException A component required to determine the status could not
     *                                         be retrieved at this time but may be later
     * @throws RetryException There was an error retrieving or persisting the update state
     */
    UpdateStatus getUpdateStatus() throws ComponentNotFoundException,
        ComponentUnavailableException, RetryException;

    /**
     * Get the current update state
     *
     * @throws ComponentNotFoundException Components required to determine the status can't be loaded
     * @throws ComponentUnavailableException A component required to determine the state could not
     *                                         be retrieved at this time but may be later
     * @throws RetryException There was an error persisting the update state
     */
    UpdateState getUpdateState() throws ComponentNotFoundException, ComponentUnavailableException,
        RetryException;

    /**
     * Run the given update action.
     *
     * @param ref
     * @throws ActionException An error that should fail the step
     */
    void runUpdateAction(ActionReference ref) throws ActionException;

}
