/*
 * Checked exception created from either a message or a wrapped cause; each constructor passes its
 * argument straight to Exception.
 */
package com.quanoren.ensemble.exception;

public class ComponentUnavailableException extends Exception {
    private static final long serialVersionUID = 42L;

    public ComponentUnavailableException(String message) {
        super(message);
    }

    public ComponentUnavailableException(Throwable cause) {
        super(cause);
    }
}
