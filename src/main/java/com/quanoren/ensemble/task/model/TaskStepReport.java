package com.quanoren.ensemble.task.model;

import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

/**
 * The report for information on the current execution state of a task step.
 */
public class TaskStepReport {

    public static final String STARTING_MSG = "'%s' starting";
    public static final String RUNNING_MSG = "'%s' running";
    public static final String COMPLETED_MSG = "'%s' completed";
    public static final String ERROR_MSG = "'%s' error";
    public static final String FINISHED_MSG = "'%s' finished";
    
    private final TaskState state;
    private final String actionId;
    private final UUID taskId;
    private final String msg;
    private final Long timestamp;
    
    private TaskStepReport(Builder builder) {
        this.actionId = builder.actionId;
        this.state = builder.state;
        this.taskId = Objects.requireNonNull(builder.taskId);
        this.msg = builder.msg;
        this.timestamp = builder.timestamp;
    }

    public Builder copy() {
        return new Builder(this);
    }
    
    public String getActionId() {
        return actionId;
    }

    public TaskState getState() {
        return state == null ? TaskState.UNKNOWN : state;
    }

    public UUID getTaskId() {
        return taskId;
    }

    public String getMsg() {
        return msg;
    }

    public Long getTimestamp() {
        return timestamp; 
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("actionId", actionId)
                .add("state", state).add("taskId", taskId).add("msg", msg)
                .add("timestamp", timestamp)
                .toString();
    }
    
    /**
     * A helper to create a builder for the {@link TaskStepReport} object
     * @param taskId The ID of the task
     * @return A {@link TaskStepReport.Builder}
     */
    public static Builder builder(UUID taskId) {
        return new Builder(taskId);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** 
     * A builder for {@link TaskStepReport}.
     */
    public static class Builder {

        private String actionId;
        private TaskState state;
        private UUID taskId;
        private String msg;
        private Long timestamp;
        
        /**
         * Creates an instance of a Builder with default values.
         */
        public Builder() {
            this.actionId = "";
            this.state = TaskState.UNKNOWN;
            this.taskId = null;
            this.msg = "";
            this.timestamp = 0L;
        }

        /**
         * Copies the contents of the supplied {@link TaskStepReport}
         * into a new builder.
         * 
         * @param systemTaskStepReport {@link TaskStepReport}
         */
        public Builder(TaskStepReport systemTaskStepReport) {
            this.actionId = systemTaskStepReport.getActionId();
            this.state = systemTaskStepReport.getState();
            this.taskId = systemTaskStepReport.getTaskId();
            this.msg = systemTaskStepReport.getMsg();
            this.timestamp = systemTaskStepReport.getTimestamp();
        }
        
        /**
         * Creates an instance of a Builder with the given task ID.
         * @param taskId {@link UUID} - The ID of the task 
         */
        public Builder(UUID taskId) {
            this.taskId = taskId;
        }

        public Builder actionId(String actionId) {
            this.actionId = actionId;
            return this;
        }

        public Builder state(TaskState state) {
            this.state = state;
            return this;
        }

        public Builder taskId(UUID taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }
        
        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
        
        public TaskStepReport build() {
            return new TaskStepReport(this);
        }
    }
   
}
