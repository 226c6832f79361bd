/*
 * Holds a task's checkpoint state: one crawler checkpoint string and a set of step checkpoint
 * strings, made through Builder. builder(TaskCheckpoint) seeds a builder from an existing
 * checkpoint so one field can be changed and a new instance built.
 */
package com.quanoren.ensemble.task.model;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Checkpoint state information for a running task.
 */
public class TaskCheckpoint
{
    private TaskCheckpoint(final Builder builder)
    {
        this.crawlerCheckpoint = builder.crawlerCheckpoint;
        // The set is kept by reference, so the builder's set is shared with the built checkpoint.
        this.stepCheckpoints = builder.stepCheckpoints;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static Builder builder(final TaskCheckpoint check)
    {
        return new Builder(check);
    }

    /** Checkpoint string of the crawler. */
    private final String crawlerCheckpoint;

    public String getCrawlerCheckpoint()
    {
        return this.crawlerCheckpoint;
    }

    /** Checkpoint strings of the steps. */
    private final Set<String> stepCheckpoints;

    public Set<String> getStepCheckpoints()
    {
        return this.stepCheckpoints;
    }

    public static class Builder
    {
        private Builder()
        {
            // A new builder starts with an empty mutable HashSet and a null crawler checkpoint.
            this.stepCheckpoints = Sets.newHashSet();
        }

        private Builder(final TaskCheckpoint checkpoint)
        {
            this.crawlerCheckpoint = checkpoint.getCrawlerCheckpoint();
            // The copied builder shares the source's set instance rather than copying it.
            this.stepCheckpoints = checkpoint.getStepCheckpoints();
        }

        private String crawlerCheckpoint;

        public Builder setCrawlerCheckpoint(final String checkpoint)
        {
            this.crawlerCheckpoint = checkpoint;
            return this;
        }

        private Set<String> stepCheckpoints;

        public Builder setStepCheckpoints(final Set<String> checkpoints)
        {
            this.stepCheckpoints = checkpoints;
            return this;
        }

        public TaskCheckpoint build()
        {
            return new TaskCheckpoint(this);
        }
    }
}
