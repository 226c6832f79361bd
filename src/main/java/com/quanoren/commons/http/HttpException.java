package com.quanoren.commons.http;

import java.io.IOException;

/**
 * HTTP Exception.
 */
public class HttpException extends IOException {

    /**
     * Serial Id.
     */
    private static final long serialVersionUID = -2983710646438470089L;
    /**
     * Client response.
     */
    private Integer response = null;

    /**
     * HTTP Exception.
     * 
     * @param msg
     *            The message for the exception
     */
    public HttpException(final String msg) {
        super(msg);
    }

    /**
     * HTTP Exception.
     * 
     * @param t
     *            Cause to exception
     */
    public HttpException(final Throwable t) {
        super(t);
    }

    /**
     * HTTP Exception.
     * 
     * @param msg
     *            The message for the exception
     * @param t
     *            Cause to exception
     */
    public HttpException(final String msg, final Throwable t) {
        super(msg, t);
    }

    /**
     * HTTP Exception.
     * 
     * @param msg
     *            The message for the exception
     * @param response
     *            Client response
     */
    public HttpException(final String msg, final int response) {
        super(msg);
        this.response = response;
    }

    /**
     * HTTP Exception.
     * 
     * @param t
     *            Cause to exception
     * @param response
     *            Client response
     */
    public HttpException(final Throwable t, final int response) {
        super(t);
        this.response = response;
    }

    /**
     * HTTP Exception.
     * 
     * @param msg
     *            The message for the exception
     * @param t
     *            Cause to exception
     * @param response
     *            Client response
     */
    public HttpException(final String msg, final Throwable t, final int response) {
        super(msg, t);
        this.response = response;
    }

    /**
     * Get the client response.
     *
     * @return the error response if there is one, otherwise null
     */
    public Integer getResponse() {
        return response;
    }
}
