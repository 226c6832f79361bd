/*
 * Immutable task model: each instance is made by Task.Builder, whose values the constructor copies
 * after the inherited Component fields are set from the same builder. To change a task, callers
 * get a builder seeded from it through builder(Task) or copy(), set what differs and build again.
 * resetUuid follows that path with only the UUID replaced. A fresh builder supplies a random UUID,
 * an empty context, an empty step list, an UNKNOWN requested state and settings whose schedule has
 * no slots, while type and payload component stay null.
 */
package com.quanoren.ensemble.task.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.quanoren.ensemble.config.Component;
import com.quanoren.ensemble.config.ComponentType;
import com.quanoren.ensemble.config.model.ComponentReference;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Represents a single task's configuration and state in HCI.
 */
public class Task
        extends Component<Task>
{
    private static final long serialVersionUID = 42L;

    protected Task(final Builder builder)
    {
        // Component sets its inherited fields, such as name and UUID, from this same builder
        // before the task's own fields are copied.
        super(builder);

        this.type = builder.type;
        this.requestedState = builder.requestedState;
        this.settings = builder.settings;
        this.component = builder.component;
        this.context = builder.context;
        // The steps list is stored as the builder's reference, so a list passed to setSteps is the
        // same object the task returns from getSteps.
        this.steps = builder.steps;
    }

    @Override
    public ComponentType getComponentType()
    {
        return ComponentType.TASK;
    }

    /** Desired task state. */
    private final TaskState requestedState;

    public TaskState getRequestedState()
    {
        return this.requestedState;
    }

    /** Type of work the task performs. */
    private final TaskType type;

    public TaskType getType()
    {
        // A null type, the default of a fresh builder, is reported as UNKNOWN; toString reads the
        // raw field and so can show null.
        return (this.type == null) ? TaskType.UNKNOWN : this.type;
    }

    /** Configuration settings of the task. */
    private final TaskSettings settings;

    public TaskSettings getSettings()
    {
        return this.settings;
    }

    /** Task's reference to its payload component - ie... a pipeline or workflow. */
    private final ComponentReference component;

    public ComponentReference getComponent()
    {
        return this.component;
    }

    /** Task's context. */
    private final TaskContext context;

    public TaskContext getContext()
    {
        return this.context;
    }

    /** List of steps in the task. */
    private final List<ActionReference> steps;

    public List<ActionReference> getSteps()
    {
        return this.steps;
    }

    public boolean isCancelled()
    {
        // Only a requested state of CANCELED counts; HALTED or COMPLETED give false.
        return this.requestedState.equals(TaskState.CANCELED);
    }

    /**
     * Settings are compared with TaskSettings.equals, which covers the schedule, with slot order
     * ignored, and the config; two null settings compare equal, giving false.
     */
    @SuppressWarnings("unused")
    public boolean configChanged(final Task existingTask)
    {
        // Check the config settings to see if task was changed.
        return !Objects.equals(this.getSettings(), existingTask.getSettings());
    }

    /** Create and return a new <code>Task</code> identical to this <code>Task</code> except with a new <code>UUID</code>.*/
    @Override
    public Task resetUuid()
    {
        final Builder toTask = Task.builder(this);

        // The seeded builder already holds every field of this task, including the same settings
        // and steps objects, so only the identity changes.
        toTask.setUuid(UUID.randomUUID());

        return toTask.build();
    }

    /**
     * UUIDs of the components contained in this one; a task contains none.
     *
     * @return an empty set
     */
    @Override
    public Set<UUID> containedComponents() {
        return Collections.emptySet();
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("Type", type)
                          .add("Name", getName())
                          .add("UUID", getUuid())
                          .add("Steps", steps)
                          .toString();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static Builder builder(final Task task)
    {
        return new Builder(task);
    }

    @Override
    public Builder copy()
    {
        return new Builder(this);
    }

    public static class Builder
            extends Component.Builder<Task, Builder>
    {
        private Builder()
        {
            super();
            // Each new builder draws its own random UUID, so two tasks built from separate
            // builders differ unless setUuid is called.
            this.setUuid(UUID.randomUUID());
            this.context = TaskContext.builder().build();
            // Steps default to the immutable empty list, and context to a TaskContext whose string
            // is null.
            this.steps = Collections.emptyList();
        }

        private Builder(final Task task)
        {
            super(task);
            this.requestedState = task.getRequestedState();
            // Reading through getType turns a null type into UNKNOWN, so a copied task never
            // carries a null type.
            this.type = task.getType();
            this.settings = task.getSettings();
            this.component = task.getComponent();
            this.context = task.getContext();
            this.steps = task.getSteps();
        }

        @Override
        protected Builder getThis()
        {
            return this;
        }

        private TaskState requestedState = TaskState.UNKNOWN;

        public Builder setRequestedState(final TaskState requestedState)
        {
            this.requestedState = requestedState;
            return this;
        }

        private TaskType type = null;

        public Builder setType(TaskType type)
        {
            this.type = type;
            return this;
        }

        /**
         * The default schedule holds an empty slot list, so TaskSettings.isScheduled is false
         * until slots are set; config stays null.
         */
        private TaskSettings settings = TaskSettings.builder()
                                                    .setSchedule(TaskSchedule.builder().setSlots(Lists.newArrayList())
                                                                             .build()).build();

        public Builder setSettings(final TaskSettings settings)
        {
            this.settings = settings;
            return this;
        }

        private ComponentReference component = null;

        public Builder setComponent(ComponentReference component)
        {
            this.component = component;
            return this;
        }

        /**
         * The no-argument constructor replaces this null with an empty TaskContext; only
         * setContext(null) or copying a task whose context is null leaves it null.
         */
        private TaskContext context = null;

        public Builder setContext(final TaskContext context)
        {
            this.context = context;
            return this;
        }

        private List<ActionReference> steps;

        public Builder setSteps(final List<ActionReference> steps)
        {
            this.steps = steps;
            return this;
        }

        @Override
        public Task build()
        {
            return new Task(this);
        }
    }
}
