package com.quanoren.ensemble.exception;

public class ComponentNotFoundException extends Exception {
    private static final long serialVersionUID = 42L;

    public ComponentNotFoundException(String message) {
        super(message);
    }

    public ComponentNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
