package com.quanoren.ensemble.task.system.model;

/**
 * This is the status of a {@link SystemTask}
 *
 */
public enum SystemTaskStatus {
    /**
     * The task is not doing anything
     */
    IDLE("Idle"),
    /**
     * The task has been added, but has not run
     */
    PENDING("Pending"),
    /**
     * The task is currently running
     */
    RUNNING("Running"),
    /**
     * The task finished successfully
     */
    COMPLETE("Complete"),
    /**
     * The task finished with errors
     */
    ERROR("Error");

    private final String displayString;
    SystemTaskStatus(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }
}
