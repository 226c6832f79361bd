/*
 * Error subclass, so catch blocks for Exception do not stop it; built from a message, a cause or
 * both.
 */
package com.quanoren.commons.exception;

public class HDSError extends Error {

    public HDSError(String str) {
        super(str);
    }

    public HDSError(Throwable cause) {
        super(cause);
    }

    public HDSError(String str, Throwable cause) {
        super(str, cause);
    }

}
