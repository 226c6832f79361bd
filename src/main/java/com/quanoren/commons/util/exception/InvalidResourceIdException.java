package com.quanoren.commons.util.exception;

import com.quanoren.commons.exception.InvalidInputException;

/**
* Thrown when an an invalid resource ID is used.
 */
public class InvalidResourceIdException extends InvalidInputException {
	static final long serialVersionUID = -3387516993124229948L;
	/**
	 * Creates a {@code InvalidResourceIdException} initialized with a {@code message}
	 * 
	 * @param msg
	 *            a description of the exception. It should provide a way for locating the point in code
	 *            that caused the exception.
	 */
	public InvalidResourceIdException(String msg) {
		super(msg);
	}
}
