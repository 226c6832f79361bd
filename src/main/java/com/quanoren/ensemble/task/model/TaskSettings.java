package com.quanoren.ensemble.task.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Settings of a task: its schedule and configuration.
 */
public class TaskSettings
        implements Serializable
{
    private static final long serialVersionUID = 42L;

    private TaskSettings(final Builder builder)
    {
        this.schedule = builder.schedule;
        this.config = builder.config;
    }

    /**
     * Determines if this task definition is scheduled to run at particular days or times during the week.
     *
     * @return true if this task is specifically allowed to run at particular times, false otherwise.
     */
    public boolean isScheduled()
    {
        return this.schedule != null
                && this.schedule.getSlots() != null
                && !this.schedule.getSlots().isEmpty();
    }

    /** The scheduling information for this task. */
    private final TaskSchedule schedule;

    public TaskSchedule getSchedule()
    {
        return this.schedule;
    }

    /** The configuration information for this task. */
    private final TaskConfig config;

    public TaskConfig getConfig()
    {
        return this.config;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public Builder copy()
    {
        return new Builder(this);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.schedule, this.config);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj instanceof TaskSettings)
        {
            final TaskSettings other = (TaskSettings) obj;

            return Objects.equals(this.schedule, other.schedule)
                    && Objects.equals(this.config, other.config);
        }

        return false;
    }

    public static class Builder
    {
        private Builder()
        {
            // No-op by default
        }

        private Builder(final TaskSettings taskSettings)
        {
            this.schedule = taskSettings.getSchedule();
            this.config = taskSettings.getConfig();
        }

        private TaskSchedule schedule;

        public Builder setSchedule(final TaskSchedule schedule)
        {
            this.schedule = schedule;
            return this;
        }

        private TaskConfig config;

        public Builder setConfig(final TaskConfig config)
        {
            this.config = config;
            return this;
        }

        public TaskSettings build()
        {
            return new TaskSettings(this);
        }
    }
}
