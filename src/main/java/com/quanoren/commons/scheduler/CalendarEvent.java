package com.quanoren.commons.scheduler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * An event in the weekly calendar. Internally represents dates as {@link Date} objects.
 * Dates used can be set either using Strings or longs. However, the getters
 * return the end-points of the intervals as {@link String}s.
 * 
 * @param <T>
 *            extends {@link EventIntensity} object indicating the intensity of
 *            this event
 */
public class CalendarEvent<T extends EventIntensity> implements Comparable<CalendarEvent<T>> {

	public static final int MILLISECONDS_PER_DAY = 86400000; /* = 24 * 60 * 60 * 1000; */  
	
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public static final String GMT_TIMEZONE_STRING = "GMT";

	/*
	 * Implementation detail: {@link Date} objects are used internally;
	 * Strings and long values are just wrappers for {@link Date}
	 * objects so that users do not need to worry about date conversions.
	 */
	private Date start;
	private Date end;
	private T  intensity;
	
	/**
	 * Unique identifier for the event. The constructors create this
	 * automatically from the event's date range and the current time.
	 */
	private long id;

	public CalendarEvent() {
		/*
		 * intentionally left blank.
		 */
	}
	/**
	 * Creates an event with the {@link Date} instances and an {@link EventIntensity}.
	 * 
	 * @param start The start {@link Date} 
	 * @param end The end {@link Date}.
	 * @param intensity {@link EventIntensity} for this calendar event.
	 */
	public CalendarEvent(final Date start, final Date end, final T intensity) {
		this.start = start;
		this.end = end;
		this.intensity = intensity;
		this.id = hashCode() + System.currentTimeMillis();
	}
	
	/**
	 * Creates an event with the String dates and an {@link EventIntensity}.
	 * Use timestamps that look like this {@code 2011-02-08T00:00:00.000Z}.
	 * 
	 * @param start The start date
	 * @param end The end date
	 * @param intensity {@link EventIntensity} for this calendar event.
	 * @throws ParseException - if either of the date Strings cannot be parsed
	 * @throws CalendarEventException - thrown if 1 or both of the date ranges are
	 *         outside of the allowed date ranges
	 */
	public CalendarEvent(final String start, final String end, final T intensity) throws ParseException, CalendarEventException {
		final DateFormat dateFormat = getSimpleDateFormatWithGreenwichTimezone();
		
		final Date startDate = dateFormat.parse(start);
		validateDateRange(startDate);
		this.start = startDate;
		
		final Date endDate = dateFormat.parse(end);
		validateDateRange(endDate);
		this.end = endDate;
		
		this.intensity = intensity;
		this.id = hashCode() + System.currentTimeMillis();
	}	

	/**
	 * Creates an event with the millisecond representations of dates.
	 * 
	 * @param start The start millisecond time
	 * @param end The end millisecond time
	 * @param intensity {@link EventIntensity} for this calendar event.
	 * @throws CalendarEventException - thrown if 1 or both of the date ranges are
	 *         outside of the allowed date ranges
	 */
	public CalendarEvent(final long start, final long end, final T intensity) throws ParseException, CalendarEventException {
		final Date startDate = new Date(start);
		validateDateRange(startDate);
		this.start = startDate;
		
		final Date endDate = new Date(end);
		validateDateRange(endDate);
		this.end = endDate;		
		
		this.intensity = intensity;
		this.id = hashCode() + System.currentTimeMillis();
	}
	
	public String getStart() {
		final DateFormat dateFormat = getSimpleDateFormatWithGreenwichTimezone();
		
		return dateFormat.format(start);
	}

	public void setStart(final String startTime) throws ParseException, CalendarEventException {
		final DateFormat dateFormat = getSimpleDateFormatWithGreenwichTimezone();
		
		final Date date = dateFormat.parse(startTime);
		validateDateRange(date);
		
		this.start = date;
	}

	public String getEnd() {
		final DateFormat dateFormat = getSimpleDateFormatWithGreenwichTimezone();

		return dateFormat.format(end);
	}

	public void setEnd(final String endTime) throws ParseException, CalendarEventException {
		final DateFormat dateFormat = getSimpleDateFormatWithGreenwichTimezone();

		final Date date = dateFormat.parse(endTime);
		validateDateRange(date);
		
		this.end = date;
	}

	public int getIntensity() {
		return intensity.getValue();
	}

	public void setIntensity(final T intensity) {
		this.intensity = intensity;
	}

	/**
	 * Returns the unique identifier for the event.
	 * @return the id the unique identifier
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Sets the unique identifier for the event.
	 * @param id the unique identifier
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Order this {@code CalendarEvent} by start date; if two events start on the
	 * same date then use the end date to break the tie.
	 * 
	 * @param other
	 *            the event to compare against this event
	 * @return zero if the start and end are equal, -1 if {@code this} is earlier,
	 *         +1 if {@code other} is earlier;
	 *         
	 */
	@Override
	public int compareTo(final CalendarEvent<T> other) {
		int comp = start.compareTo(other.start);
		if (comp == 0) {
			return end.compareTo(other.end);
		}
		return comp;
	}

	@Override
	public int hashCode() {
		return start.hashCode() + end.hashCode();
	}
	
	/**
	 * Returns the start date of the calendar event.
	 * 
	 * @return the start date
	 */
	public Date startDateAsDateObject() {
		return start;
	}
	
	/**
	 * Returns the end date of the calendar event.
	 * 
	 * @return the end date
	 */
	public Date endDateAsDateObject() {
		return end;
	}
	
	public T intensityAsObject() {
		return intensity;
	}
	
	public long startTimeInMilliseconds() {
		return start.getTime() - MIN_DATE_AS_DATE_OBJECT.getTime();
	}
	
	public long endTimeInMilliseconds() {
		return end.getTime() - MIN_DATE_AS_DATE_OBJECT.getTime();
	}
	
	private SimpleDateFormat getSimpleDateFormatWithGreenwichTimezone() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(GMT_TIMEZONE_STRING));
		
		return simpleDateFormat;
	}
	
	/*
	 * Ensures that the date is between the min and max date values.
	 */
	private void validateDateRange(Date date) throws CalendarEventException {
		
		if(date.compareTo(MIN_DATE_AS_DATE_OBJECT) >= 0 
				&&	date.compareTo(MAX_DATE_AS_DATE_OBJECT) <= 0) {
			return;
		}
		throw new CalendarEventException("Invalid Date Range");
	}
	
	public static int getDayOffset(final Date date) {
		return (int)((date.getTime() - MIN_DATE_AS_LONG)/MILLISECONDS_PER_DAY);
	}

	/**
	 * The earliest allowed date: the start of the reference week (a Sunday, 00:00 GMT).
	 */
	public static final long MIN_DATE_AS_LONG = 2224713600000L;
	public static final Date MIN_DATE_AS_DATE_OBJECT = new Date(MIN_DATE_AS_LONG);
	/*
	 * Sunday 2224713600000
	 * Monday 2224800000000
	 * Tuesday 2224886400000
	 * Wednesday 2224972800000
	 * Thursday 2225059200000
	 * Friday 2225145600000
	 * Saturday 2225232000000
	 * Another Sunday 2225318400000
	 */
	public static final long SUNDAY_MIN=2224713600000L;
	public static final long SUNDAY_MAX=2224800000000L;
	public static final long MONDAY_MIN=2224800000000L;
	public static final long MONDAY_MAX=2224886400000L;
	public static final long TUESDAY_MIN=2224886400000L;
	public static final long TUESDAY_MAX=2224972800000L;
	public static final long WEDNESDAY_MIN=2224972800000L;
	public static final long WEDNESDAY_MAX=2225059200000L;
	public static final long THURSDAY_MIN=2225059200000L;
	public static final long THURSDAY_MAX=2225145600000L;
	public static final long FRIDAY_MIN=2225145600000L;
	public static final long FRIDAY_MAX=2225232000000L;
	public static final long SATURDAY_MIN=2225232000000L;
	public static final long SATURDAY_MAX=2225318400000L;

	/*
	 * The latest allowed date: the end of the reference week (the following Sunday, 00:00 GMT).
	 */
	public static final long MAX_DATE_AS_LONG = 2225318400000L;
	public static final Date MAX_DATE_AS_DATE_OBJECT = new Date(MAX_DATE_AS_LONG);
	
	/*
	 * Day boundaries of the reference week, where A is Sunday and each step is one day:
	 * 
	 * [A, A+1, A+2, A+3, A+4, A+5, A+6, A, A+7]
	 */
	private static final Long[] EDGE_DAYS_LIST = 
	{
			Long.valueOf( SUNDAY_MIN ),
			Long.valueOf( MONDAY_MIN ),
			Long.valueOf( TUESDAY_MIN ),
			Long.valueOf( WEDNESDAY_MIN ),
			Long.valueOf( THURSDAY_MIN ),
			Long.valueOf( FRIDAY_MIN ),
			Long.valueOf( SATURDAY_MIN ),
			Long.valueOf( SUNDAY_MIN ), 
			Long.valueOf( MAX_DATE_AS_LONG )
	};
	
	/**
	 * Returns the day boundaries of the reference week.
	 * 
	 * [A, A+1, A+2, A+3, A+4, A+5, A+6, A, A+7]
	 * 
	 * @return an unmodifiable list of the day boundaries in milliseconds
	 */
	public static List<Long> getEdgeDaysList() {
		return Collections.unmodifiableList( Arrays.asList( EDGE_DAYS_LIST ));
	}
}
