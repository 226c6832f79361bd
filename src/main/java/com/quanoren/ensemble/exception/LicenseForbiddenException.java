/*
 * A ForbiddenException subtype with no state of its own; each constructor passes its arguments
 * unchanged to the matching ForbiddenException constructor, so callers get the usual message,
 * cause and stack-trace options.
 */
package com.quanoren.ensemble.exception;

public class LicenseForbiddenException extends ForbiddenException {
    /**
     * Fixed serial version, so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 42l;

    public LicenseForbiddenException() {
    }

    public LicenseForbiddenException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public LicenseForbiddenException(String message, Throwable cause) {
        super(message, cause);
    }

    public LicenseForbiddenException(String message) {
        super(message);
    }

    public LicenseForbiddenException(Throwable cause) {
        super(cause);
    }
}
