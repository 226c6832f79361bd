package com.quanoren.commons.util.exception;

import com.quanoren.commons.exception.InvalidInputException;

/**
 * RIS InvalidInputException. Uses a messages key and parameters for localization.
 */
public abstract class InvalidInputMessageException extends InvalidInputException {
    /**
     * Java required serial version UID
     */
	private static final long serialVersionUID = -8249255791570470746L;

    /**
     * Create a {@code InvalidInputMessageException} exception
     */
    public InvalidInputMessageException() {
        super();
    }

    /**
     * Create a {@code InvalidInputMessageException} with a {@code message}
     * 
     * @param message
     *            a description of the exception. It should provide a way for locating the point in code that
     *            caused the throwing {@code InvalidInputMessageException}
     */
    public InvalidInputMessageException(String message) {
        super(message);
    }

    /**
     * Create a {@code InvalidInputMessageException} with a {@code cause}
     * 
     * @param cause
     *            the {@code Throwable} that caused this {@code InvalidInputMessageException}
     */
    public InvalidInputMessageException(Throwable cause) {
        super(cause);
    }

    /**
     * Create a {@code InvalidInputMessageException} with a {@code message} and an inner {@code cause}
     * 
     * @param message
     *            a description of the exception. It should provide a way for locating the point in code that
     *            caused the throwing {@code InvalidInputMessageException}
     * @param cause
     *            the {@code Throwable} that caused this {@code InvalidInputMessageException}
     */
    public InvalidInputMessageException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Gets the resource bundle key for the message.
     * 
     * @return the resourceBundle key
     */
    public abstract String getMessageKey();

    /**
     * Gets the a {@code String} array of parameters for the messages key
     * 
     * @return {@code String} array of messages parameters
     */
    public String[] getMessageParameters() {
        return new String[0];
    }

    @Override
    public String getLocalizedMessage() {
        return getClass().getSimpleName() + " encountered: " + getMessage();
    }
}
