package com.quanoren.ensemble.update;

import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.List;

/**
 * Update specific plugin interface.
 *
 */
public interface UpdatePlugin extends Plugin {
    /**
     * Get the list of precheck actions that describe what operations to perform before updating.
     * These operations should be short lived and ensure that the update can run
     *
     * @return Actions to run as part of the integrity check of the update
     * @throws PluginOperationFailedException The actions couldn't be retrieved at this time but
     *                                        may be able later
     */
    List<ActionReference> getPrecheckActions(PluginSession session) throws PluginOperationFailedException;

    /**
     * Get the list of actions that describe what operations to perform when updating to a new version.
     *
     * @return Actions to run as part of the update
     * @throws PluginOperationFailedException The actions couldn't be retrieved at this time but
     *                                        may be able later
     */
    List<ActionReference> getUpdateActions(PluginSession session) throws PluginOperationFailedException;

    /**
     * Run the given action
     * @param ref The action to run
     * @throws PluginOperationFailedException The action failed
     */
    void runUpdateAction(PluginSession session, ActionReference ref) throws PluginOperationFailedException;
}
