/*
 * Checked exception whose four constructors hand an optional message and cause to Exception
 * unchanged, so callers must catch or declare it.
 */
package com.quanoren.commons.exception;

public class HDSCheckedException extends Exception {

    public HDSCheckedException() {
    }

    public HDSCheckedException(String message) {
        super(message);
    }

    public HDSCheckedException(Throwable cause) {
        super(cause);
    }

    public HDSCheckedException(String message, Throwable cause) {
        super(message, cause);
    }

}
