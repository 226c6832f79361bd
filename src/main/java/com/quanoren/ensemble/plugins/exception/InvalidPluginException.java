/*
 * Checked exception for a rejected plugin; each constructor passes its message, cause or both
 * straight to Exception.
 */
package com.quanoren.ensemble.plugins.exception;

public class InvalidPluginException extends Exception {
    private static final long serialVersionUID = 42L;

    public InvalidPluginException(String message) {
        super(message);
    }

    public InvalidPluginException(Throwable cause) {
        super(cause);
    }

    public InvalidPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
