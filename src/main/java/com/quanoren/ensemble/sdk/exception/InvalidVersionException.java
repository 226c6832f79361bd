/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.quanoren.ensemble.sdk.exception;

public class InvalidVersionException extends Exception {
    private static final long serialVersionUID = 42L;

    public InvalidVersionException(String message) {
        super(message);
    }
}
