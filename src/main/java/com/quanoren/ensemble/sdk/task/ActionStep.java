/*
 * One step of a task: the action to run, its configuration, and the group of steps it may run in
 * parallel with.
 */
package com.quanoren.ensemble.sdk.task;

import java.util.Map;

public interface ActionStep {

    /**
     * A string that uniquely identifies this step.
     */
    String getId();

    /**
     * The id of the {@link com.quanoren.ensemble.sdk.action.Action Action} to run.
     */
    String getActionId();

    /**
     * The group whose steps may run in parallel with this one, or null.
     */
    String getParallelGroup();

    /**
     * The configuration key/value pairs the action runs with.
     */
    Map<String, String> getConfig();
}
