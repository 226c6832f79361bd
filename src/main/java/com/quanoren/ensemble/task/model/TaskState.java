package com.quanoren.ensemble.task.model;

/**
 * @exclude
 * Defines allowed state values for tasks.
 *
 */
public enum TaskState
{
    /** unknown state */
    UNKNOWN("<unknown>", false),
    /** task is waiting to run */
    IDLE("Idle", true),
    /** task is in the process of preparing to run */
    PENDING("Pending", false),
    /** task is paused */
    PAUSED("Paused", true),
    /** task is currently running. */
    RUNNING("Running", false),
    /** task is stopped due to errors */
    HALTED("Halted", true),
    /** task was canceled. */
    CANCELED("Canceled", true),
    /** task is complete. */
    COMPLETED("Completed", true);

    private TaskState(final String displayString, final boolean finished)
    {
        this.displayString = displayString;
        this.finished = finished;
    }

    private final String displayString;

    public String getDisplayString()
    {
        return this.displayString;
    }

    public static TaskState fromString(final String displayString)
    {
        if (displayString != null)
        {
            for (final TaskState taskStatus : values())
            {
                if (displayString.equalsIgnoreCase(taskStatus.displayString))
                {
                    return taskStatus;
                }
            }
        }

        return null;
    }

    /** Whether the task is not currently running or about to run in this state. */
    private final boolean finished;

    public boolean isFinished() { return this.finished; }
}
