/*
 * A checked exception for a path that cannot be used; both constructors wrap an underlying cause,
 * one with a message.
 */
package com.quanoren.commons.path;

public class InvalidPathException extends Exception {
    private static final long serialVersionUID = 42L;

    public InvalidPathException(Throwable cause) {
        super(cause);
    }

    public InvalidPathException(String message, Throwable cause) {
        super(message, cause);
    }
}
