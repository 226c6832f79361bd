/*
 * Unchecked exception built only from a message and a cause.
 */
package com.quanoren.commons.exception;

public class FatalException extends RuntimeException {
    private static final long serialVersionUID = 42L;

    public FatalException(String message, Throwable cause) {
        super(message, cause);
    }
}
