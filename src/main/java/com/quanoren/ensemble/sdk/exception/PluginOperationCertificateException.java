/*
 * A PluginOperationFailedException subtype for certificate verification failures, so callers can
 * catch them apart from other operation errors; its constructors only forward message and cause to
 * the parent.
 */
package com.quanoren.ensemble.sdk.exception;

/**
 * Thrown for connector plugin errors caused by certificate verification problems.
 */
public class PluginOperationCertificateException extends PluginOperationFailedException {

    private static final long serialVersionUID = 42L;

    public PluginOperationCertificateException() {
        super();
    }

    public PluginOperationCertificateException(String message) {
        super(message);
    }

    public PluginOperationCertificateException(String message, Throwable cause) {
        super(message, cause);
    }

    public PluginOperationCertificateException(Throwable cause) {
        super(cause);
    }

}
