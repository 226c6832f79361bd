package com.quanoren.ensemble.plugin.update;

public class UpdateConfigurationException extends Exception {
    private static final long serialVersionUID = 42L;

    public UpdateConfigurationException(String message) {
        super(message);
    }

    public UpdateConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
