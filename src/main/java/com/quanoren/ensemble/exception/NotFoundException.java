/*
 * Checked exception that can only be created with a message.
 */
package com.quanoren.ensemble.exception;

public class NotFoundException extends Exception {
    private static final long serialVersionUID = 42L;

    public NotFoundException(String message) {
        super(message);
    }
}
