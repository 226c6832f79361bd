/*
 * Wraps one optional context string, built through Builder; a builder can start empty or from an
 * existing context to change it.
 */
package com.quanoren.ensemble.task.model;

/**
 * Context information for a task.
 */
public class TaskContext
{
    protected TaskContext(final Builder builder)
    {
        // The string may be null, which is what an empty builder produces.
        this.context = builder.context;
    }

    public static Builder builder(final TaskContext context)
    {
        return new Builder(context);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /** Context information for a running task. */
    private final String context;

    public String getContext()
    {
        return this.context;
    }

    public static class Builder
    {
        private Builder()
        {
            this.context = null;
        }

        private Builder(final TaskContext context)
        {
            // Accepts a null source context and then starts with a null string, so builder(null)
            // is valid.
            this.context = (context != null) ? context.getContext() : null;
        }

        public TaskContext build()
        {
            return new TaskContext(this);
        }

        protected Builder getThis()
        {
            return this;
        }

        private String context;

        public Builder setContext(final String context)
        {
            this.context = context;
            return this;
        }
    }
}
