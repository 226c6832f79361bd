package com.quanoren.commons.scheduler;

/**
 * CalendarEventException is thrown whenever a certain condition isn't met for a CalendarEvent object.
 * Currently the only exception is testing for valid date ranges of the CalendarEvent object.
 * 
 */

public class CalendarEventException extends Exception {

	  private final String message;
	
	  public CalendarEventException(String message) {
		  this.message = message;
	  }
	
	  @Override
	  public String getMessage() {
		  return message;
	  }
}
