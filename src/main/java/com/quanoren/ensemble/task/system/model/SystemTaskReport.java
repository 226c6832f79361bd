/*
 * Holds the step reports of one system task under its task UUID, in a list fixed at construction.
 */
package com.quanoren.ensemble.task.system.model;

import com.google.common.collect.ImmutableList;
import com.quanoren.ensemble.task.model.TaskStepReport;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Describes the result of a {@link SystemTask}
 *
 */
public class SystemTaskReport {
    private final UUID taskId;
    private final List<TaskStepReport> stepReports;

    public SystemTaskReport(UUID taskId, List<TaskStepReport> stepReports) {
        this.taskId = Objects.requireNonNull(taskId);
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not show
        // up, and a null list or null element throws NullPointerException.
        this.stepReports = ImmutableList.copyOf(stepReports);
    }

    public UUID getTaskId() {
        return taskId;
    }

    public List<TaskStepReport> getStepReports() {
        return stepReports;
    }

}
