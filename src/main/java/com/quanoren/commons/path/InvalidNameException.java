package com.quanoren.commons.path;

/**
 * Exception thrown when the name is invalid for various reasons (such as reserved characters). 
 */
public class InvalidNameException extends Exception {

	public InvalidNameException(final String message) {
		super(message);
	}
}
