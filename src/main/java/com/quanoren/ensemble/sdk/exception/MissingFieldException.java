/*
 * Checked exception that carries only a message; no cause can be attached.
 */
package com.quanoren.ensemble.sdk.exception;

public class MissingFieldException extends Exception {
    private static final long serialVersionUID = 42L;

    public MissingFieldException(String message) {
        super(message);
    }
}
