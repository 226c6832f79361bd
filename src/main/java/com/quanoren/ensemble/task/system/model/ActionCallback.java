package com.quanoren.ensemble.task.system.model;

/**
 * Callback interface for {@link Action} execution. Exposes the current execution state of the
 * task running the action.
 *
 */
public interface ActionCallback {

    /**
     * Whether the task has been canceled
     */
    boolean isCanceled();

    /**
     * Whether the step has been checkpointed
     */
    boolean isCheckpointed(String stepId);

}
