package com.quanoren.commons.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The result of an http connection.
 * Exposes the methods from the underlying client as needed.
 */
public interface HttpResult extends AutoCloseable {

    /**
     * Get the results response code.
     * @return The result code.
     */
    int getResponseCode();

    /**
     * Get the results response message.
     * @return The response message verbage.
     */
    String getResponseMsg();

    /**
     * Get the result content length, in bytes.
     * @return The content length, in bytes.
     */
    long getContentLength();

    /**
     * Get the result content content-Type, if set.
     * @return the given parameter's Content-Type value, or null if not set.
     */
    String getContentType();

    /**
     * Get the result content content-Encoding, if set.
     * @return the given parameter's Content-Encoding value, or null if not set.
     */
    String getContentEncoding();

    /**
     * Get all the headers of the result.
     * @return A map where the header name is the key, and the header value is the value.
     */
    Map<String, String> getHeaders();

    /**
     * Get a named header from the result object.
     * @param name the name of the header
     * @return The value of the named header, or null if not set.
     */
    String getHeader(String name);

    /**
     * Get the results payload.
     * @return An input stream for reading the payload, or null if no stream exists.
     */
    InputStream getContent();
    
    /**
     * Get the result contents as a byte array.
     * @return The content represented as byte data, or null if there is no content.
     * @throws IOException
     */
    byte[] getContentAsBytes() throws IOException;

    /**
     * Get the result contents as a string.
     * @return The content represented as a string, or null if there is no content.
     * @throws IOException
     */
    String getContentAsString() throws IOException;

    /**
     * Abort an in-process http request.
     */
    void abort();

    @Override
    void close() throws IOException;
}
