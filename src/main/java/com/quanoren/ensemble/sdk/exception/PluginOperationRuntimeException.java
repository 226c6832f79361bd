/*
 * Unchecked wrapper that carries a PluginOperationFailedException through code that cannot declare
 * checked exceptions.
 */
package com.quanoren.ensemble.sdk.exception;

/**
 * Runtime version of {@link PluginOperationFailedException}.
 *
 */
public class PluginOperationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 42L;

    public PluginOperationRuntimeException() {
        super();
    }

    public PluginOperationRuntimeException(String message) {
        super(message);
    }

    public PluginOperationRuntimeException(String message, PluginOperationFailedException cause) {
        super(message, cause);
    }

    public PluginOperationRuntimeException(PluginOperationFailedException cause) {
        super(cause);
    }

    /**
     * The cast holds because the cause-taking constructors accept only
     * PluginOperationFailedException; an instance built without a cause returns null.
     */
    public PluginOperationFailedException getOperationCause() {
        return (PluginOperationFailedException) getCause();
    }

}
