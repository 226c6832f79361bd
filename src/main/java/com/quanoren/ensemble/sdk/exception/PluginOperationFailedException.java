/*
 * Checked exception with a constructor for each mix of message and cause;
 * DocumentNotFoundException extends it.
 */
package com.quanoren.ensemble.sdk.exception;

public class PluginOperationFailedException extends Exception {
    private static final long serialVersionUID = 42L;

    public PluginOperationFailedException() {
        super();
    }

    public PluginOperationFailedException(String message) {
        super(message);
    }

    /**
     * Throwable then uses the cause's toString as the message.
     */
    public PluginOperationFailedException(Throwable cause) {
        super(cause);
    }

    public PluginOperationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
