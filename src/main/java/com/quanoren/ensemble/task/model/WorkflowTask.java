/*
 * Pairs a Task definition with its TaskStatus and exposes the workflow errors kept inside the
 * status context. Each build produces a new TaskStatus. When the builder holds an error list,
 * WorkflowTaskContext serializes it into that status's context, and the errors are then read back
 * from there. Builders start from a task and status, from a status alone, or from an existing
 * WorkflowTask.
 */
package com.quanoren.ensemble.task.model;

import com.google.common.base.Objects;
import com.quanoren.ensemble.config.ComponentType;
import com.quanoren.ensemble.config.model.ComponentReference;

import java.util.ArrayList;
import java.util.List;

public class WorkflowTask {

    private final Task task;
    private final TaskStatus taskStatus;
    private final WorkflowTaskContext context;
    
    protected WorkflowTask(Builder builder) {
        this.task = builder.task;
        
        // The builder must hold a status, which is copied into a new one here rather than reused.
        TaskStatus.Builder taskBuilder = TaskStatus.builder(builder.taskStatus);
        
        if (builder.errors != null) {
            // The JSON form of the error list replaces any context the status already had.
            taskBuilder.setContext(builder.errors.buildTaskContext());
        }
        
        taskStatus = taskBuilder.build();
        // Errors are parsed back from the context just set, so getErrors returns the result of
        // that round trip, not the builder's own list.
        context = new WorkflowTaskContext(taskStatus.getContext());
    }
    
    public ComponentType getComponentType() {
        return taskStatus.getComponentType();
    }
    
    public Task getTask() {
        return task;
    }
    
    public TaskStatus getTaskStatus() {
        return taskStatus;
    }
    
    //=== Helper Methods ===//
    public TaskState getStatus() {
        return taskStatus.getState();
    }
    
    public TaskType getType() {
        return task.getType();
    }
    
    public TaskSettings getSettings() {
        return task.getSettings();
    }
    
    public ComponentReference getComponent() {
        return task.getComponent();
    }
    
    public TaskContext getContext() {
        return taskStatus.getContext();
    }
    
    public TaskCheckpoint getCheckpoint() {
        return taskStatus.getCheckpoint();
    }
    //=== End Helper Methods ===//
    
    public boolean configChanged(WorkflowTask other) {
        // Compares the two settings objects, treating two nulls as equal; the other task itself
        // must not be null.
        return !Objects.equal(getSettings(), other.getSettings());
    }
    
    public List<WorkflowFailure> getErrors() {
        return context.getErrors();
    }

    public static Builder builder () {
        return new Builder();
    }

    public static Builder builder (Task task, TaskStatus taskStatus) {
        return new Builder(task, taskStatus);
    }

    public static Builder builder (TaskStatus taskStatus) {
        return new Builder(null, taskStatus);
    }

    public static Builder builder (WorkflowTask task) {
        return new Builder(task);
    }
    
    public static class Builder {
        private Task task;
        private TaskStatus taskStatus;
        private WorkflowTaskContext errors;
        
        private Builder() {
        }
        
        private Builder(Task task, TaskStatus taskStatus) {
            this.task = task;
            this.taskStatus = taskStatus;
            // Errors start from whatever is already encoded in the status context, or empty when
            // there is no status.
            this.errors = taskStatus == null ? 
                    new WorkflowTaskContext() : 
                    new WorkflowTaskContext(taskStatus.getContext());
        }
        
        private Builder(WorkflowTask task) {
            this.task = task.getTask();
            this.taskStatus = task.getTaskStatus();
            // Copies the list so that errors added on this builder leave the source task's list
            // untouched.
            this.errors = new WorkflowTaskContext(new ArrayList<>(task.getErrors()));
        }
        
        public Builder setErrors(List<WorkflowFailure> errors) {
            this.errors = new WorkflowTaskContext(errors);
            return this;
        }
        
        /**
         * Errors beyond the ten-entry limit in WorkflowTaskContext are dropped without notice.
         */
        public Builder addError(WorkflowFailure error) {
            if (errors == null) {
                errors = new WorkflowTaskContext();
            }
            errors.addError(error);
            return this;
        }
        
        public WorkflowTask build() {
            return new WorkflowTask(this);
        }
    }
}
