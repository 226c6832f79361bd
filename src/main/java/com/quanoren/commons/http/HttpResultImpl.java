/*
 * Holds one HTTP response as fixed values: status code, message, a private copy of the headers,
 * and an optional body stream with its length, type and encoding. The request is kept only so that
 * abort can be passed on to it. The body helpers build on each other: getContentAsString decodes
 * what getContentAsBytes returns, and getContentAsBytes reads the stream to its end and then
 * closes it.
 */
package com.quanoren.commons.http;

import com.quanoren.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.bouncycastle.util.Strings;

/**
 * Helper implementation to the HttpResult interface. Used to consolidate the interaction between Apache and BC objects.
 */
public class HttpResultImpl implements HttpResult {

    /**
     * Used only by abort, which calls abort on this request.
     */
    private final HttpUriRequest request;
    private final int responseCode;
    private final String responseMsg;
    private final Map<String, String> headers;
    private final InputStream content;
    private final long contentLength;
    private final String contentType;
    private final String contentEncoding;

    /**
     * Builds a result with no body: the stream, type and encoding are null and the length is 0, so
     * getContentAsBytes and getContentAsString return null.
     */
    protected HttpResultImpl(final HttpUriRequest request, final int responseCode, final String responseMsg, final Map<String, String> headers) {
        this(request, responseCode, responseMsg, headers, null, 0L, null, null);
    }

    protected HttpResultImpl(final HttpUriRequest request, final int responseCode, final String responseMsg, final Map<String, String> headers,
            final InputStream content, final long contentLength, final String contentType, final String contentEncoding) {
        this.request = request;
        this.responseCode = responseCode;
        this.responseMsg = responseMsg;

        // The headers are copied into a map this object owns, so later changes to the caller's map
        // have no effect here; null headers leave the map empty.
        this.headers = new HashMap<>();
        this.content = content;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.contentEncoding = contentEncoding;

        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public InputStream getContent() {
        return content;
    }

    @Override
    public String getResponseMsg() {
        return responseMsg;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getContentEncoding() {
        return contentEncoding;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns a copy, so callers cannot change the stored headers.
        return new HashMap<>(headers);
    }

    @Override
    public String getHeader(final String name) {
        // Uses a plain HashMap lookup, so names match case-sensitively: "content-type" will not
        // find a "Content-Type" entry.
        return headers.get(name);
    }

    @Override
    public byte[] getContentAsBytes() throws IOException {
        byte[] bytes = null;
        final InputStream contentStream = getContent();
        if (contentStream != null) {
            try {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Holds the whole body in memory.
                IOUtils.copyStream(contentStream, outputStream);
                bytes = outputStream.toByteArray();
            } finally {
                // Closes the stream even if copying fails, so this call consumes the body.
                contentStream.close();
            }
        }
        return bytes;
    }

    @Override
    public String getContentAsString() throws IOException {
        String content = null;
        final byte[] bytes = getContentAsBytes();
        if (bytes != null) {
            // Always decodes as UTF-8, whatever contentType or contentEncoding say.
            content = Strings.fromUTF8ByteArray(bytes);
        }
        return content;
    }

    @Override
    public String toString() {
        // The first line looks like "Reponse: 200 OK". Each header follows as "\nName: value" in
        // HashMap order, and a final newline ends the text.
        final StringBuilder builder = new StringBuilder().append("Reponse: " + getResponseCode()).append(" " + getResponseMsg());

        for (final Map.Entry<String, String> entry : headers.entrySet()) {
            builder.append(String.format("\n%s: %s", entry.getKey(), entry.getValue()));
        }

        builder.append("\n");

        return builder.toString();
    }

    @Override
    public void abort() {
        request.abort();
    }

    @Override
    public void close() throws IOException {
        final InputStream contentStream = getContent();
        if (contentStream != null) {
            content.close();
        }
    }
}
