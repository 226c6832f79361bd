/*
 * Holds a task's weekly run slots. Equality and hashing sort copies of the slot lists by day,
 * start and stop, so two schedules with the same slots in any order are equal.
 */
package com.quanoren.ensemble.task.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The scheduling information for a particular task instance.
 */
public class TaskSchedule
        implements Serializable
{
    private static final long serialVersionUID = 42L;

    private TaskSchedule(final Builder builder)
    {
        // A null list becomes the immutable empty list, so getSlots never returns null; a non-null
        // list is kept by reference.
        this.slots = (builder.slots != null) ? builder.slots : Collections.emptyList();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    private final List<TaskScheduleSlot> slots;

    public List<TaskScheduleSlot> getSlots()
    {
        return this.slots;
    }

    @Override
    public int hashCode()
    {
        // Hash the slots in sorted order so that it agrees with the order-independent equals.
        final List<TaskScheduleSlot> sortedSlots = new ArrayList<>(this.slots);
        // Sorting a copy leaves the stored list untouched, and equal slot collections sorted the
        // same way give the same hash, matching equals.
        Collections.sort(sortedSlots);
        return Objects.hash(sortedSlots);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj instanceof TaskSchedule)
        {
            final TaskSchedule other = (TaskSchedule) obj;

            // Task schedule slots are compared regardless of the order they are placed in.
            final List<TaskScheduleSlot> thisSlots = new ArrayList<>(this.slots);
            Collections.sort(thisSlots);

            final List<TaskScheduleSlot> otherSlots = new ArrayList<>(other.slots);
            Collections.sort(otherSlots);

            // Duplicates still count: slots [a, a, b] and [a, b] are not equal, while [b, a] and
            // [a, b] are.
            return Objects.equals(thisSlots, otherSlots);
        }

        return false;
    }

    public static class Builder
    {
        private List<TaskScheduleSlot> slots;

        public Builder setSlots(final List<TaskScheduleSlot> slots)
        {
            this.slots = slots;
            return this;
        }

        public TaskSchedule build()
        {
            return new TaskSchedule(this);
        }
    }
}
