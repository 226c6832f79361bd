/*
 * Checks the `ScheduleTrigger` builder. Fields left unset read as -1, and a builder started from
 * an existing trigger can turn it into an interval trigger. `build` refuses a day, hour or minute
 * out of range with a fixed message.
 */
package com.quanoren.ensemble.codegen.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ScheduleTriggerTest {

    @Test
    void buildsWeeklyAndIntervalTriggers() {
        ScheduleTrigger weekly = ScheduleTrigger.builder().setDayOfWeek(2).setHour(3).setMinute(30).build();
        assertEquals("2 3 30 -1", weekly.getDayOfWeek() + " " + weekly.getHour() + " " + weekly.getMinute() + " " + weekly.getIntervalMilliseconds());

        // Setting an interval on the copy resets day, hour and minute to -1.
        ScheduleTrigger interval = ScheduleTrigger.builder(weekly).setIntervalMilliseconds(60_000).build();
        assertEquals("-1 -1 -1 60000", interval.getDayOfWeek() + " " + interval.getHour() + " " + interval.getMinute() + " "
                + interval.getIntervalMilliseconds());
    }

    @Test
    void refusesDaysHoursAndMinutesOutOfRange() {
        // Day 8 is refused.
        assertEquals("Invalid day", assertThrows(IllegalArgumentException.class,
                () -> ScheduleTrigger.builder().setDayOfWeek(8).build()).getMessage());
        // Day 0 is refused as well, so the valid days start at 1.
        assertEquals("Invalid day", assertThrows(IllegalArgumentException.class,
                () -> ScheduleTrigger.builder().setDayOfWeek(0).build()).getMessage());
        // Hour 25 is refused even with a valid day.
        assertEquals("Invalid hour", assertThrows(IllegalArgumentException.class,
                () -> ScheduleTrigger.builder().setDayOfWeek(1).setHour(25).build()).getMessage());
        // Minute -1 is refused with day 7, so a bad minute is checked on its own.
        assertEquals("Invalid minute", assertThrows(IllegalArgumentException.class,
                () -> ScheduleTrigger.builder().setDayOfWeek(7).setMinute(-1).build()).getMessage());
    }
}
