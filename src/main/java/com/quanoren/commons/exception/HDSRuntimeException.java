/*
 * Unchecked exception, so callers need not declare it; built from a message, a cause or both,
 * passed straight to RuntimeException.
 */
package com.quanoren.commons.exception;

public class HDSRuntimeException extends RuntimeException {

    public HDSRuntimeException(String message) {
        super(message);
    }

    public HDSRuntimeException(Throwable cause) {
        super(cause);
    }

    public HDSRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

}
