/*
 * Checked exception whose five constructors mirror Exception's and pass their arguments straight
 * through, including the form that controls suppression and writable stack traces.
 */
package com.quanoren.ensemble.exception;

public class ForbiddenException extends Exception {
    private static final long serialVersionUID = 42L;

    public ForbiddenException() {
        super();
    }

    public ForbiddenException(String message) {
        super(message);
    }

    public ForbiddenException(Throwable cause) {
        super(cause);
    }

    public ForbiddenException(String message, Throwable cause) {
        super(message, cause);
    }

    public ForbiddenException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
