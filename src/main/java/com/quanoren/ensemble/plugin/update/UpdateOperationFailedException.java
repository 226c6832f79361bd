package com.quanoren.ensemble.plugin.update;

/**
 * Generic operation failed exception that should be thrown during runtime operations by
 * implementors of the {@link ProductUpdate} interface.
 */
public class UpdateOperationFailedException extends Exception {

	private static final long serialVersionUID = 42L;

	/**
	 * Default constructor
	 */
	public UpdateOperationFailedException() {
		super();
	}

	/**
	 * Constructor with message
	 * 
	 * @param message
	 *            the exception message describing the cause of this plugin operation failure
	 */
	public UpdateOperationFailedException(String message) {
		super(message);
	}

	/**
	 * Constructor with message and wrapped {@link Throwable}
	 * 
	 * @param message
	 *            the exception message describing the cause of this plugin operation failure
	 * @param cause
	 *            a {@link Throwable} whose cause is wrapped by this exception
	 */
	public UpdateOperationFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with wrapped {@link Throwable}
	 * 
	 * @param cause
	 *            a {@link Throwable} whose cause is wrapped by this exception
	 */
	public UpdateOperationFailedException(Throwable cause) {
		super(cause);
	}

}
