package com.quanoren.ensemble.plugins.exception;

/**
 * PluginManagerException - Represents an error loading or managing
 * a plugin.  Could be used for logical errors as well as runtime
 * errors.
 *
 */
public class PluginManagerException extends Exception {

    private static final long serialVersionUID = 42L;

    public PluginManagerException() {
        super();
    }

    public PluginManagerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public PluginManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public PluginManagerException(String message) {
        super(message);
    }

    public PluginManagerException(Throwable cause) {
        super(cause);
    }
}
