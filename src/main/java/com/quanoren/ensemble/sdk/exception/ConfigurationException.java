/*
 * Checked exception that carries a message and, optionally, the underlying cause; callers must
 * declare or catch it.
 */
package com.quanoren.ensemble.sdk.exception;

public class ConfigurationException extends Exception {
    private static final long serialVersionUID = 42L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
