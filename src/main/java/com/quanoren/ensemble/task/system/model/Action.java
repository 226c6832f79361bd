package com.quanoren.ensemble.task.system.model;

import com.quanoren.ensemble.task.system.exception.ActionException;

/**
 * Represents a discrete operation that can be defined in a {@link SystemTask}
 *
 */
public interface Action {

    /**
     * Get the ID for this action
     */
    String getId();

    /**
     * Whether this action can be run based on the current execution data. The {@link
     * ActionCallback} will expose the current execution state and the {@link ActionReference} for
     * the action being run will expose the static configuration information
     *
     * @param callback Callback interface to get the dynamic execution data
     * @param ref Reference for the action with static configuration data
     * @return True to allow the action to be run
     */
    boolean shouldRun(ActionCallback callback, ActionReference ref);

    /**
     * Run the action
     *
     * @param ref The reference for this action as configured in the {@link SystemTask}
     *
     * @throws ActionException If there was an error running the action
     */
    void run(ActionReference ref) throws ActionException;

    /**
     * Get the display name. This may be overridden by the {@link ActionReference}
     */
    String getDisplayName(ActionReference ref);

    /**
     * Get the number of times to retry the action if it fails. This may be overridden by the
     * {@link ActionReference}
     */
    int getMaxRetries(ActionReference ref);

    /**
     * Get the amount of time to sleep between retries of the action if it fails. This may be
     * overridden by the {@link ActionReference}
     */
    long getRetrySleepTime(ActionReference ref);

    /**
     * Whether the task should fail if the action fails. This may be overridden by the {@link
     * ActionReference}
     */
    boolean isRequired(ActionReference ref);

}
