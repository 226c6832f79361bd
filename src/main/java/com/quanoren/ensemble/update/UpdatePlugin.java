package com.quanoren.ensemble.update;

import com.quanoren.ensemble.sdk.config.Config;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.List;

public interface UpdatePlugin extends Plugin {
    /**
     * @param session A session tied to a root test node.  This is where the list of actions to run will be tied to.
     * @return The list of {@link ActionReference}s to run that check that the update can apply successfully.
     * @throws PluginOperationFailedException If the plugin has issues generating the list of update precheck
     *                                        {@link ActionReference}s to execute.
     * @deprecated Replaced by {@link #getPrecheckActions(PluginSession, Config)}.
     */
    @Deprecated
    List<ActionReference> getPrecheckActions(PluginSession session) throws PluginOperationFailedException;

    /**
     * @param session A session tied to a root test node.  This is where the list of actions to run will be tied to.
     * @param config The config to use to drive the execution of precheck actions for the update.
     * @return The list of {@link ActionReference}s to run that check that the update can apply successfully.
     * @throws PluginOperationFailedException If the plugin has issues generating the list of update precheck
     *                                        {@link ActionReference}s to execute.
     */
    List<ActionReference> getPrecheckActions(PluginSession session, Config config) throws PluginOperationFailedException;
    
    /**
     * @param session A session tied to a root test node.  This is where the list of actions to run will be tied to.
     * @return The list of {@link ActionReference}s to run so the update can be applied successfully.
     * @throws PluginOperationFailedException If the plugin has issues generating the list of update action
     *                                        {@link ActionReference}s to execute.
     * @deprecated Replaced by {@link #getUpdateActions(PluginSession, Config)}.
     */
    @Deprecated
    List<ActionReference> getUpdateActions(PluginSession session) throws PluginOperationFailedException;

    /**
     * @param session A session tied to a root test node.  This is where the list of actions to run will be tied to.
     * @param config The config to use to execute the update actions.
     * @return The list of {@link ActionReference}s to run so the update can be applied successfully.
     * @throws PluginOperationFailedException If the plugin has issues generating the list of update action
     *                                        {@link ActionReference}s to execute.
     */
    List<ActionReference> getUpdateActions(PluginSession session, Config config) throws PluginOperationFailedException;

    /**
     * The plugin can do something with the action in this method.
     * @param session A session tied to a root test node.  This is where the list of actions to run will be tied to.
     * @param step The step to run.
     * @throws PluginOperationFailedException If the plugin has issues running the action step.
     */
    void runUpdateAction(PluginSession session, ActionReference step) throws PluginOperationFailedException;

    /**
     * @param session A session tied to a root test node.  This is where the list of actions to run will be tied to.
     * @return The {@link Config} that will be used to determine how the update to will be performed.  If values need to
     *         be overridden, the custom config needs started with the result of this method.
     * @throws PluginOperationFailedException If the plugin has issues returning a default config for the update.
     */
    Config getDefaultUpdateConfig(PluginSession session) throws PluginOperationFailedException;
}
