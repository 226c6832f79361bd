package com.quanoren.commons.lifecycle;

/**
 * Exception that is thrown when the system encounters a critical problem with itself
 * during its lifecycle, and it needs to terminate.    
 * 
 */
public class SystemLifecycleException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new {@code SystemLifecycleException} exception.
	 */
	public SystemLifecycleException() {
		super();
	}

	/**
	 * Constructs a new {@code SystemLifecycleException} exception with a message
	 * and cause.
	 * @param message the message
	 * @param cause the cause
	 * @param enableSuppression flag for suppression
	 * @param writableStackTrace flag for writable stack trace
	 */
	public SystemLifecycleException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * Constructs a new {@code SystemLifecycleException} exception with a message
	 * and cause.
	 * @param message the message
	 * @param cause the cause
	 */
	public SystemLifecycleException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new {@code SystemLifecycleException} exception with a message.
	 * @param message the message
	 */
	public SystemLifecycleException(String message) {
		super(message);
	}

	/**
	 * Constructs a new {@code SystemLifecycleException} exception with a cause.
	 * @param cause the cause
	 */
	public SystemLifecycleException(Throwable cause) {
		super(cause);
	}
}
