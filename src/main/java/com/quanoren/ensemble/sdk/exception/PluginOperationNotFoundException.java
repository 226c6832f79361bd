/*
 * A PluginOperationFailedException subtype marking a missing item, letting callers tell an absent
 * target apart from other failures; the constructors only forward message and cause to the parent.
 */
package com.quanoren.ensemble.sdk.exception;

/**
 * Thrown for connector plugin operation failures when an item
 * like a URL or S3 object is not found.
 */
public class PluginOperationNotFoundException extends PluginOperationFailedException {

    private static final long serialVersionUID = 42L;

    public PluginOperationNotFoundException() {
        super();
    }

    public PluginOperationNotFoundException(String message) {
        super(message);
    }

    public PluginOperationNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public PluginOperationNotFoundException(Throwable cause) {
        super(cause);
    }

}
