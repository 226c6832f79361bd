/*
 * A PluginOperationFailedException subtype marking failures that may succeed if the operation is
 * attempted again, so callers can catch it separately; the constructors only pass message and
 * cause upward.
 */
package com.quanoren.ensemble.sdk.exception;

/**
 * Thrown for recoverable connector plugin errors (ie: a connection error which
 * might be the result of a temporary issue).
 *
 */
public class PluginOperationRetryException extends PluginOperationFailedException {

    private static final long serialVersionUID = 42L;

    public PluginOperationRetryException() {
        super();
    }

    public PluginOperationRetryException(String message) {
        super(message);
    }

    public PluginOperationRetryException(String message, Throwable cause) {
        super(message, cause);
    }

    public PluginOperationRetryException(Throwable cause) {
        super(cause);
    }
}
