/*
 * Checked exception for content class failures, built from a message, a cause, or both, with a
 * fixed serialVersionUID for serialization.
 */
package com.quanoren.ensemble.contentclass.model;

public class ContentClassException extends Exception {
    private static final long serialVersionUID = 42L;

    public ContentClassException(String message) {
        super(message);
    }

    public ContentClassException(Throwable cause) {
        super(cause);
    }

    public ContentClassException(String message, Throwable cause) {
        super(message, cause);
    }
}
