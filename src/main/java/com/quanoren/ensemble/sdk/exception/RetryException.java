/*
 * Checked exception carrying only a message, without a cause.
 */
package com.quanoren.ensemble.sdk.exception;

public class RetryException extends Exception {
    private static final long serialVersionUID = 42L;

    public RetryException(String message) {
        super(message);
    }
}
