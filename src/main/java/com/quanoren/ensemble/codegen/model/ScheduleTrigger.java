package com.quanoren.ensemble.codegen.model;

import java.io.Serializable;

/**
 * A ScheduleTrigger can have parameters: dayOfWeek , hour and minute where each
 *  of these parameters can be provided as part of schedule configuration.
 * Alternatively it can be based on an interval in milliseconds.
 * 
 */
public class ScheduleTrigger implements Serializable {
	private static final long serialVersionUID = 42;
	
	public static final int NULL = -1;

	private static void checkArgument(boolean argument, String message) {
		if (!argument) {
			throw new IllegalArgumentException(String.valueOf(message));
		}
	}

	private int dayOfWeek;
	private int hour;
	private int minute;
	private long intervalMilliseconds;

	// Private default constructor
	private ScheduleTrigger() {
	}

	// Constructor based on day of week , hour and minute
	private ScheduleTrigger(int dayOfWeek, int hour, int minute) {
		checkArgument(dayOfWeek >= 1 && dayOfWeek <= 7, "Invalid day");
		checkArgument(hour >= 0 && hour < 24, "Invalid hour");
		checkArgument(minute >= 0 && minute < 60, "Invalid minute");
		this.dayOfWeek = dayOfWeek;
		this.hour = hour;
		this.minute = minute;
		this.intervalMilliseconds = NULL;
	}
	
	// Constructor based on intervalMilliseconds
	private ScheduleTrigger(long intervalMilliseconds) {
		this.intervalMilliseconds = intervalMilliseconds;
		this.dayOfWeek = NULL;
		this.hour = NULL;
		this.minute = NULL;
	}

	/**
	 * @return the dayOfWeek
	 */
	public int getDayOfWeek() {
		return dayOfWeek;
	}

	/**
	 * @return the hour
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * @return the minute
	 */
	public int getMinute() {
		return minute;
	}
	
	/**
	 * @return the interval in milliseconds, or {@link #NULL} if not interval based
	 */
	public long getIntervalMilliseconds() {
		return intervalMilliseconds;
	}
	
	public static Builder builder() { 
		return new Builder(); 
	}
	
	public static Builder builder(
		ScheduleTrigger trigger) { 
		return new Builder(
			trigger); 
	}
	
	public static class Builder {
		private int dayOfWeek;
		private int hour;
		private int minute;
		private long intervalMilliseconds = NULL;
		
		public Builder() {
		}
		
		public Builder(ScheduleTrigger trigger) {
			this.dayOfWeek = trigger.getDayOfWeek();
			this.hour = trigger.getHour();
			this.minute = trigger.getMinute();
			this.intervalMilliseconds = trigger.getIntervalMilliseconds();
		}
		
		public Builder setDayOfWeek(int dayOfWeek) {
			this.dayOfWeek = dayOfWeek;
			return this;
		}
		
		public Builder setHour(int hour) {
			this.hour = hour;
			return this;
		}
		
		public Builder setMinute(int minute) {
			this.minute = minute;
			return this;
		}
		
		public Builder setIntervalMilliseconds(long intervalMilliseconds) {
			this.intervalMilliseconds = intervalMilliseconds;
			return this;
		}
		
		public ScheduleTrigger build() {
			if (intervalMilliseconds != NULL) {
				return new ScheduleTrigger(intervalMilliseconds);
			}
			
			return new ScheduleTrigger(dayOfWeek, hour, minute);
		}
	}
}
