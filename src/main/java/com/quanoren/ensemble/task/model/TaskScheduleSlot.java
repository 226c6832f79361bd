/*
 * One weekly window given as day, start and stop integers, all required at build time. Slots order
 * by day, then start, then stop, which TaskSchedule uses to sort slot lists. equals and hashCode
 * cover the same three fields, so ordering and equality agree.
 */
package com.quanoren.ensemble.task.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * @exclude
 * Defines a window in the week where a task will be allowed to run.
 */
public class TaskScheduleSlot
        implements Comparable<TaskScheduleSlot>, Serializable
{
    private static final long serialVersionUID = 42L;

    /**
     * comparingInt unboxes each Integer; the constructor rejects nulls, so every built slot can be
     * compared.
     */
    private static final Comparator<TaskScheduleSlot> TASK_SCHEDULE_SLOT_COMPARATOR =
            Comparator.comparingInt(TaskScheduleSlot::getDay)
                      .thenComparingInt(TaskScheduleSlot::getStart)
                      .thenComparingInt(TaskScheduleSlot::getStop);

    private TaskScheduleSlot(final Builder builder)
    {
        // A builder missing any of the three values throws NullPointerException at build; no range
        // or start-before-stop check is made.
        this.start = Objects.requireNonNull(builder.start);
        this.stop = Objects.requireNonNull(builder.stop);
        this.day = Objects.requireNonNull(builder.day);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    private final Integer start;

    public Integer getStart()
    {
        return this.start;
    }

    private final Integer stop;

    public Integer getStop()
    {
        return this.stop;
    }

    private final Integer day;

    public Integer getDay()
    {
        return this.day;
    }

    @Override
    public int compareTo(final TaskScheduleSlot other)
    {
        // Example: day 1 from 9 to 17 sorts before day 1 from 10 to 12, which sorts before day 2
        // from 0 to 1.
        return TASK_SCHEDULE_SLOT_COMPARATOR.compare(this, other);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(start, stop, day);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj instanceof TaskScheduleSlot)
        {
            final TaskScheduleSlot other = (TaskScheduleSlot) obj;

            // Objects.equals compares the Integer values, not object identity.
            return Objects.equals(this.start, other.start)
                    && Objects.equals(this.stop, other.stop)
                    && Objects.equals(this.day, other.day);
        }

        return false;
    }

    public static class Builder
    {
        private Integer start;

        public Builder setStart(final Integer start)
        {
            this.start = start;
            return this;
        }

        private Integer stop;

        public Builder setStop(final Integer stop)
        {
            this.stop = stop;
            return this;
        }

        private Integer day;

        public Builder setDay(final Integer day)
        {
            this.day = day;
            return this;
        }

        public TaskScheduleSlot build()
        {
            return new TaskScheduleSlot(this);
        }
    }
}
