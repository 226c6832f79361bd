/*
 * Holds a task's runtime state as a Component: a TaskState, an optional TaskContext and an
 * optional TaskCheckpoint. Instances are made only through the nested Builder, which can start
 * empty, copy an existing status, or seed a fresh status for a Task. resetUuid and copy both go
 * through builder(this), so changes are made on a builder and a new TaskStatus is built from it.
 */
package com.quanoren.ensemble.task.model;

import com.quanoren.ensemble.config.Component;
import com.quanoren.ensemble.config.ComponentType;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Contains the current state of a Task
 */
public class TaskStatus extends Component<TaskStatus> {

    private static final long serialVersionUID = 42L;

    private final TaskState status;
    private final TaskContext context;
    private final TaskCheckpoint checkpoint;

    protected TaskStatus(TaskStatus.Builder builder) {

        super(builder);

        this.status = builder.state;
        this.context = builder.context;
        this.checkpoint = builder.checkpoint;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.TASK_STATUS;
    }

    public TaskState getState() {
        return status;
    }

    public TaskContext getContext () {
        return context;
    }

    public TaskCheckpoint getCheckpoint () {
        return checkpoint;
    }

    /**
     * Produces a status with the same state, context and checkpoint but a new random UUID.
     */
    @Override
    public TaskStatus resetUuid() {
        TaskStatus.Builder builder = builder(this);
        builder.setUuid(UUID.randomUUID());
        return builder.build();
    }

    @Override
    public Set<UUID> containedComponents() {
        return Collections.emptySet();
    }

    /**
     * Returns false when no checkpoint is set; otherwise true only if the action id is among the
     * recorded step checkpoints.
     */
    public boolean isCheckpointed(String action) {
        return checkpoint != null && checkpoint.getStepCheckpoints().contains(action);
    }
    public static TaskStatus.Builder builder () {
        return new TaskStatus.Builder();
    }

    public static TaskStatus.Builder builder (TaskStatus task) {
        return new TaskStatus.Builder(task);
    }

    public static TaskStatus.Builder builder (Task task) {
        return new TaskStatus.Builder(task);
    }

    @Override
    public TaskStatus.Builder copy() {
        return builder(this);
    }

    public static class Builder extends Component.Builder<TaskStatus, Builder> {

        /**
         * An empty builder defaults to state UNKNOWN with no context or checkpoint, so
         * isCheckpointed on its result is false for every action.
         */
        private TaskState state = TaskState.UNKNOWN;
        private TaskContext context = null;
        private TaskCheckpoint checkpoint = null;

        private Builder () { }
        /**
         * The new builder holds the same context and checkpoint objects as the source status.
         */
        private Builder (TaskStatus task) {
            super (task);
            state = task.getState();
            context = task.getContext();
            checkpoint = task.getCheckpoint();
        }

        /**
         * Seeds a status for the task without copying the task's fields: it gets a new random
         * UUID, the task's UUID text as its name, and an empty checkpoint, while state stays
         * UNKNOWN and context null.
         */
        private Builder (Task task) {
            setUuid(UUID.randomUUID());
            setName(task.getUuid().toString());
            checkpoint = TaskCheckpoint.builder().build();
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        public Builder setState(TaskState state) {
            this.state = state;
            return this;
        }

        public Builder setContext (TaskContext context) {
            this.context = context;
            return this;
        }

        public Builder setCheckpoint (TaskCheckpoint checkpoint) {
            this.checkpoint = checkpoint;
            return this;
        }

        /**
         * Records the action's id as a finished step, first creating an empty checkpoint if none
         * is set; the id goes into the step set of whichever checkpoint object this builder holds.
         */
        public Builder checkpoint (ActionReference actionRef) {  
            if (checkpoint == null) {
                checkpoint = TaskCheckpoint.builder().build();
            }
            checkpoint.getStepCheckpoints().add(actionRef.getId());
            return this;
        }

        @Override
        public TaskStatus build() {
            return new TaskStatus(this);
        }

    }
}
