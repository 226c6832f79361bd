/*
 * Checked exception, so callers must catch or declare it; its four constructors mirror those of
 * Exception.
 */
package com.quanoren.commons.exception;

public class InvalidInputException extends Exception {
    private static final long serialVersionUID = 42L;

    public InvalidInputException() {
        super();
    }

    public InvalidInputException(String message) {
        super(message);
    }

    public InvalidInputException(Throwable cause) {
        super(cause);
    }

    public InvalidInputException(String message, Throwable cause) {
        super(message, cause);
    }
}
