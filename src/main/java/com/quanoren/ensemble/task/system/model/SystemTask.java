/*
 * Gives a typed view of a system task by pairing a Task with a SystemTaskContext, whose type is
 * stored as JSON in the task's context. The Builder can start a fresh SYSTEM task, wrap an
 * existing Task by parsing its context, or copy a SystemTask. build fills in a random UUID when
 * none is set, then writes the context into the task before building it. Apart from the type,
 * every getter reads straight from the wrapped Task.
 */
package com.quanoren.ensemble.task.system.model;

import com.google.common.base.MoreObjects;
import com.quanoren.ensemble.config.model.ComponentReference;
import com.quanoren.ensemble.task.model.Task;
import com.quanoren.ensemble.task.model.TaskSettings;
import com.quanoren.ensemble.task.model.TaskType;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Wraps a {@link Task} and provides a typed view into its data
 *
 */
public class SystemTask {
    private final Task task;
    private final SystemTaskContext context;

    /**
     * context must be assigned first because the task is built with the JSON from
     * context.buildTaskContext(). A builder whose type was never set throws NullPointerException
     * here.
     */
    private SystemTask(Builder builder) {
        this.context = Objects.requireNonNull(builder.context);
        this.task = Objects.requireNonNull(builder.task).setContext(context.buildTaskContext()).build();
    }

    public Task getTask() {
        return task;
    }

    public String getDisplayName() {
        return task.getName();
    }

    /**
     * The type comes from the typed context, not from the task, so it reflects the last type()
     * call on the builder.
     */
    public SystemTaskType getType() {
        return context.getType();
    }

    public UUID getUuid() {
        return task.getUuid();
    }

    public List<ActionReference> getSteps() {
        return task.getSteps();
    }

    public TaskSettings getSettings() {
        return task.getSettings();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                        .add("uuid", getUuid())
                        .add("displayName", getDisplayName())
                        .toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares; context equality depends only on its
        // type.
        return Objects.hash(context, task);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SystemTask) {
            SystemTask other = (SystemTask) obj;
            return Objects.equals(task, other.task) && Objects.equals(context, other.context);
        }
        return false;
    }

    public static Builder builder(Task task) {
        return new Builder(task);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder {
        private Task.Builder task;
        private SystemTaskContext context;

        /**
         * No context is set here, so type() must be called before build.
         */
        private Builder() {
            this.task = Task.builder().setType(TaskType.SYSTEM);
        }

        private Builder(Task task) {
            this.task = Task.builder(task);
            this.context = new SystemTaskContext(task.getContext());
        }

        /**
         * Shares the original's context object; calling type() replaces it rather than changing
         * it.
         */
        private Builder(SystemTask task) {
            this.task = Task.builder(task.task);
            this.context = task.context;
        }

        public Builder displayName(String displayName) {
            this.task.setName(displayName);
            return this;
        }

        public Builder type(SystemTaskType type) {
            this.context = new SystemTaskContext(type);
            return this;
        }

        public Builder uuid(UUID uuid) {
            this.task.setUuid(uuid);
            return this;
        }

        public Builder steps(List<ActionReference> steps) {
            this.task.setSteps(steps);
            return this;
        }

        public Builder settings(TaskSettings settings) {
            this.task.setSettings(settings);
            return this;
        }

        public Builder component(ComponentReference comp) {
            this.task.setComponent(comp);
            return this;
        }

        /**
         * Only a null UUID is replaced, so a UUID set through uuid() or taken from a wrapped task
         * is kept.
         */
        public SystemTask build() {
            if (this.task.getUuid() == null) {
                this.task.setUuid(UUID.randomUUID());
            }
            return new SystemTask(this);
        }
    }
}
