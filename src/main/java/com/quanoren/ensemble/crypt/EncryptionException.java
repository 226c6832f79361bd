/*
 * A checked exception for an encryption failure, always built with a message and a cause.
 */
package com.quanoren.ensemble.crypt;

public class EncryptionException extends Exception {
    private static final long serialVersionUID = 42L;

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
