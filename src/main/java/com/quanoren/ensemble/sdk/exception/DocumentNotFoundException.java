/*
 * Subtype of PluginOperationFailedException, so catching that also catches this; it holds no
 * message, only an optional cause.
 */
package com.quanoren.ensemble.sdk.exception;

public class DocumentNotFoundException extends PluginOperationFailedException {
    private static final long serialVersionUID = 42L;

    public DocumentNotFoundException() {
        super();
    }

    public DocumentNotFoundException(Throwable cause) {
        super(cause);
    }
}
