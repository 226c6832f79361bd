package com.quanoren.commons.scheduler;

/**
 * The intensity of a calendar event, expressed as an integer value.
 */
public interface EventIntensity {
	
	int getValue();

}
