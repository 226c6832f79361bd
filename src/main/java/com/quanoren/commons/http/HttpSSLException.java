package com.quanoren.commons.http;

/**
 * HTTPS exception.
 */
public class HttpSSLException extends Exception {
    /**
     * Serial Id.
     */
    private static final long serialVersionUID = -440530160853585729L;

    /**
     * SSL Exception.
     * 
     * @param msg
     *            Message for the exception
     */
    public HttpSSLException(final String msg) {
        super(msg);
    }

    /**
     * SSL Exception.
     * 
     * @param t
     *            the cause
     */
    public HttpSSLException(final Throwable t) {
        super(t);
    }

    /**
     * SSL Exception.
     * 
     * @param msg
     *            Message for the exception
     * @param t
     *            the cause
     */
    public HttpSSLException(final String msg, final Throwable t) {
        super(msg, t);
    }

}
