/*
 * A configuration exception that also records the host, port and certificate type involved, so a
 * handler can report or act on the failing endpoint. Every constructor funnels into the
 * five-argument one, which passes message and cause on to ConfigurationException.
 */
package com.quanoren.ensemble.sdk.exception;

/**
 * Identified problems with certificates involving URLs, for the given
 * host, port and certificate type.
 */

public class CertificateConfigurationException extends ConfigurationException {

    private static final long serialVersionUID = 42L;
    private final String host;
    private final int port;
    private final String type;

    private static final String msg = "Certificate configuration error";

    /**
     * Uses the fixed default message and no cause.
     */
    public CertificateConfigurationException(String host, int port, String type) {
        this(host, port,  type, msg, null);
    }

    public CertificateConfigurationException(String host, int port, String type, String message,
            Throwable cause) {
        super(message, cause);
        this.host = host;
        this.port = port;
        this.type = type;
    }

    public CertificateConfigurationException(String host, int port, String type, String message) {
        this(host, port, type, message, null);
    }

    /**
     * Keeps the default message but chains the underlying cause.
     */
    public CertificateConfigurationException(String host, int port, String type, Throwable cause) {
        this(host, port, type, msg, cause);
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }


}
