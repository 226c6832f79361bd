/*
 * Checks that CalendarEvent turns UTC ISO-8601 times into millisecond offsets from the start of a
 * fixed reference week running Sunday to Saturday. It also checks the day offsets, the ordering,
 * and the rejection of times outside that week or in an unparsable form.
 */
package com.quanoren.commons.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CalendarEventTest {

    /**
     * A lambda is enough to create an intensity; this one returns 3.
     */
    static final EventIntensity HIGH = () -> 3;

    @Test
    void timesBecomeOffsetsIntoTheReferenceWeek() throws Exception {
        // the reference week starts on Sunday 2040-07-01 00:00 GMT
        CalendarEvent<EventIntensity> monday = new CalendarEvent<>("2040-07-02T01:30:00.000Z", "2040-07-02T02:00:00.000Z", HIGH);
        // Monday 01:30 is 86,400,000 + 5,400,000 = 91,800,000 ms after the week starts.
        assertEquals(TimeUnit.DAYS.toMillis(1) + TimeUnit.MINUTES.toMillis(90), monday.startTimeInMilliseconds());
        // 02:00 on the same day is 86,400,000 + 7,200,000 = 93,600,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(1) + TimeUnit.HOURS.toMillis(2), monday.endTimeInMilliseconds());
        // Day offsets count from Sunday as 0, so Monday is 1 and Saturday is 6.
        assertEquals(1, CalendarEvent.getDayOffset(monday.startDateAsDateObject()));
        assertEquals("2040-07-02T01:30:00.000Z", monday.getStart());

        // Spans the whole week, from the lowest allowed value to the highest.
        CalendarEvent<EventIntensity> week = new CalendarEvent<>(CalendarEvent.MIN_DATE_AS_LONG, CalendarEvent.MAX_DATE_AS_LONG, HIGH);
        assertEquals(6, CalendarEvent.getDayOffset(new java.util.Date(CalendarEvent.SATURDAY_MIN)));
        // The week event starts at the minimum, before Monday, so it sorts first.
        assertTrue(week.compareTo(monday) < 0);
    }

    @Test
    void rejectsDatesOutsideTheReferenceWeek() {
        // A start date outside the reference week is refused even though the end lies inside it.
        assertThrows(CalendarEventException.class,
                () -> new CalendarEvent<>("2011-02-08T00:00:00.000Z", "2040-07-02T00:00:00.000Z", HIGH));
        // An end one millisecond past the maximum is refused.
        assertThrows(CalendarEventException.class,
                () -> new CalendarEvent<>(CalendarEvent.MIN_DATE_AS_LONG, CalendarEvent.MAX_DATE_AS_LONG + 1, HIGH));
        // Text that is not a date fails with ParseException rather than CalendarEventException.
        assertThrows(ParseException.class, () -> new CalendarEvent<>("Monday", "Tuesday", HIGH));
    }
}
