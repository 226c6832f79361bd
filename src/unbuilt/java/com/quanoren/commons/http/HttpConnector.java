package com.quanoren.commons.http;

import com.quanoren.commons.util.logging.RISLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A general HTTP/HTTPS client which provides an api to execute {@code HttpUriRequest}s and
 * retrieve the response in an {@code HttpResult} object.
 */
public class HttpConnector {

    /** Http protocol constant. */
    public static final String PROTOCOL_HTTP = "http";
    /** Https protocol constant. */
    public static final String PROTOCOL_HTTPS = "https";

    private static final RISLogger log = RISLogger.getLogger();

    /** Default http port. */
    public static final int DEFAULT_HTTP_PORT = 80;
    /** Default https port. */
    public static final int DEFAULT_HTTPS_PORT = 443;

    // default for connection/socket timeout
    private static final int DEFAULT_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(5);
    // Maximum number of connections total for this HttpClient
    private static final int MAX_TOTAL_CONNECTIONS = 200;
    // Maximum number of connections per route to use.
    private static final int MAX_CONNECTIONS_PER_ROUTE = 200;

    private static final int HTTP_RESPONSE_CONTINUE = 100;
    
    private final HttpClient httpClient;

    /**
     * Connection thread reaps stale connections
     */
    private final ExpiredConnectionEvictor connectionEvictor;

    /** The local address used to make the connection. */
    private final InetAddress localAddress;

    /**
     * Constructor without a client, local endpoint, or timeouts.
     *
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector() throws HttpException {
        this(null, null);
    }

    /**
     * Constructor with a client, but no local endpoint.
     *
     * @param client
     *            the HttpClient to use.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector(HttpClient client) throws HttpException {
        this(client, null);
    }

    /**
     * Constructor with a local endpoint, but no client. The default timeouts are used.
     *
     * @param localAddress
     *            the local endpoint to use.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector(InetAddress localAddress) throws HttpException {
        this(null, localAddress);
    }

    /**
     * Constructor with a TrustStrategy to use for SSL.  A trust strategy controls how
     * the trust manager validate certificates provided to the client.
     * The default timeouts are used.
     *
     * @param trustStrategy  the TrustStrategy to use.
     * @throws HttpException if unable to initialize the HttpClient.
     */
    public HttpConnector(TrustStrategy trustStrategy) throws HttpException {
        this(null, null, trustStrategy);
    }

    /**
     * Constructor which sets a connection timeout.
     *
     * @param connectionTimeoutInMillis
     *            the timeout to use in millisecond.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector(int connectionTimeoutInMillis) throws HttpException {
        this(null, connectionTimeoutInMillis);
    }

    /**
     * Constructor which sets a local endpoint and connection timeout.
     *
     * @param localAddress
     *            the local endpoint to use.
     * @param connectionTimeoutInMillis
     *            the timeout to use in millisecond.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector(InetAddress localAddress, int connectionTimeoutInMillis) throws HttpException {
        this(localAddress, connectionTimeoutInMillis, DEFAULT_TIMEOUT);
    }

    /**
     * Constructor which sets client connection timeout and socket timeout.
     *
     * @param connectionTimeoutInMillis
     *            the connection timeout to use in millisecond.
     * @param socketTimeoutInMillis
     *            the socket timeout to use in millisecond.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector(int connectionTimeoutInMillis, int socketTimeoutInMillis) throws HttpException {
        this(null, connectionTimeoutInMillis, socketTimeoutInMillis);
    }

    /**
     * Constructor, with the client and the local endpoint to use. The default
     * timeout is used.
     *
     * @param client
     *            the HttpClient to use.
     * @param localAddress
     *            the local endpoint to use.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector(HttpClient client, InetAddress localAddress) throws HttpException {
        this(client, localAddress, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * Constructor, with the client, the local endpoint, and a TrustStrategy to use for
     * SSL.  A trust strategy controls how the trust manager validate certificates provided to the client
     * The default timeout is used.
     *
     * @param client         the HttpClient to use.
     * @param localAddress   the local endpoint to use.
     * @param trustStrategy  the TrustStrategy to use.
     * @throws HttpException if unable to initialize the HttpClient.
     */
    public HttpConnector(HttpClient client, InetAddress localAddress, TrustStrategy trustStrategy) throws HttpException {
        this(client, localAddress, trustStrategy, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * Constructor which sets a local endpoint, connection timeout and socket
     * timeout.
     *
     * @param localAddress
     *            the local endpoint to use.
     * @param connectionTimeoutInMillis
     *            the connection timeout to use in millisecond.
     * @param socketTimeoutInMillis
     *            the socket timeout to use in millisecond.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector(InetAddress localAddress, int connectionTimeoutInMillis, int socketTimeoutInMillis)
            throws HttpException {
        this(null, localAddress, connectionTimeoutInMillis, socketTimeoutInMillis);
    }

    /**
     * Constructor taking a client and the client and socket timeouts to use.
     *
     * @param client
     *            the HttpClient to use.
     * @param connectionTimeoutInMillis
     *            the connection timeout to use in millisecond.
     * @param socketTimeoutInMillis
     *            the socket timeout to use in millisecond.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    public HttpConnector(HttpClient client, TrustStrategy trustStrategy, int connectionTimeoutInMillis,
                         int socketTimeoutInMillis) throws HttpException {
        this(client, null, trustStrategy, connectionTimeoutInMillis, socketTimeoutInMillis);
    }

    /**
     * Constructor taking a local endpoint, connection timeout and socket
     * timeout.
     *
     * @param localAddress
     *            the local endpoint to use.
     * @param connectionTimeoutInMillis
     *            the connection timeout to use in millisecond.
     * @param socketTimeoutInMillis
     *            the socket timeout to use in millisecond.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    private HttpConnector(HttpClient client, InetAddress localAddress,
                          int connectionTimeoutInMillis, int socketTimeoutInMillis)
            throws HttpException {
        this(client, localAddress, (TrustStrategy) null, connectionTimeoutInMillis, socketTimeoutInMillis);
    }

    /**
     * Constructor taking a local endpoint, trustStrategy, connection timeout and socket
     * timeout.
     *
     * @param client
     *            the HttpClient to use.
     * @param localAddress
     *            the local endpoint to use.
     * @param trustStrategy
     *            the TrustStrategy to use.
     * @param connectionTimeoutInMillis
     *            the connection timeout to use in millisecond.
     * @param socketTimeoutInMillis
     *            the socket timeout to use in millisecond.
     * @throws HttpException
     *             if unable to initialize the HttpClient.
     */
    private HttpConnector(HttpClient client, InetAddress localAddress, TrustStrategy trustStrategy,
                          int connectionTimeoutInMillis, int socketTimeoutInMillis)
            throws HttpException {

        if (client != null) {
            this.httpClient = client;
        } else {
            // Since the client was not provided, create a new HttpClient
            this.httpClient = createHttpClient(connectionTimeoutInMillis, socketTimeoutInMillis, trustStrategy, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }

        connectionEvictor = new ExpiredConnectionEvictor();
        connectionEvictor.setDaemon(true);
        connectionEvictor.start();

        this.localAddress = localAddress;
    }

    /**
     * Builder for HttpConnector.
     */
    public static class HttpConnectorBuilder {
        private HttpClient httpClient = null;
        private InetAddress localAddress = null;
        private TrustStrategy trustStrategy = null;
        private X509HostnameVerifier hostnameVerifier = null;
        private int connectionTimeoutInMillis = DEFAULT_TIMEOUT;
        private int socketTimeoutInMillis = DEFAULT_TIMEOUT;


        public HttpConnectorBuilder() {
            // no-op
        }

        /**
         * Sets the HttpClient to be used by the connector.
         * If not set, one will be created for you. In this case you should
         * also set the following other params:
         * <p>
         *
         * {@code trustStrategy} :
         *      which is used to determine how we trust server SSL certs. NOTE: If not set,
         *      the default JVM trust store is used
         *
         * {@code hostnameVerifier} :
         *      which verifies the remote server's hostname. NOTE: If not set,
         *      the default will be the BrowserCompatHostnameVerifier
         *
         * {@code connectionTimeoutInMillis} :
         *      which sets the timeout in milliseconds until a connection is established. Defaults to
         *       HttpConnector#DEFAULT_TIMEOUT.  A timeout value of zero is interpreted as an infinite timeout.
         *
         *
         * {@code socketTimeoutInMillis} :
         *      which sets the socket timeout (SO_TIMEOUT) in milliseconds - which is
         *       the timeout for waiting for data. Defaults to HttpConnector#DEFAULT_TIMEOUT.
         *       A timeout value of zero is interpreted as an infinite timeout.
         *
         * @param httpClient  the HttpClient to use.
         * @return a builder for chaining the setters
         */
        public HttpConnectorBuilder httpClient(HttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        /**
         * Sets the local endpoint to use or null. Defaults to null.
         * If not set, the backing location will find the best one itself.
         *
         * @param localAddress  the local endpoint to use.
         * @return a builder for chaining the setters
         */
        public HttpConnectorBuilder localAddress(InetAddress localAddress) {
            this.localAddress = localAddress;
            return this;
        }

        /**
         * Sets the TrustStrategy to be used when trusting SSL certificates from the server.
         *
         * @param trustStrategy  the TrustStrategy to use.
         * @return a builder for chaining the setters
         */
        public HttpConnectorBuilder trustStrategy(TrustStrategy trustStrategy) {
            this.trustStrategy = trustStrategy;
            return this;
        }

        /**
         * Sets the HostnameVerifier to be used when trusting SSL certificates from the server.
         *
         * @param hostnameVerifier  the X509HostnameVerifier to use.
         * @return a builder for chaining the setters
         */
        public HttpConnectorBuilder hostnameVerifier(X509HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * Sets the duration to wait on a connection before it times out. Defaults to HttpConnector
         * DEFAULT_TIMEOUT
         *
         * @param timeout  the duration to wait before timing out
         * @param timeUnit  the TimeUnit this duration represents
         * @return a builder for chaining the setters
         */
        public HttpConnectorBuilder connectionTimeout(int timeout, TimeUnit timeUnit) {
            this.connectionTimeoutInMillis = (int) timeUnit.toMillis(timeout);
            return this;
        }

        /**
         * Sets the duration to wait for data on the socket before it times out. Defaults to HttpConnector
         * DEFAULT_TIMEOUT
         *
         * @param timeout  the duration to wait before timing out
         * @param timeUnit  the TimeUnit this duration represents
         * @return a builder for chaining the setters
         */
        public HttpConnectorBuilder socketTimeout(int timeout, TimeUnit timeUnit) {
            this.socketTimeoutInMillis = (int) timeUnit.toMillis(timeout);
            return this;
        }

        /**
         * Use the defined settings to create a new HttpConnector
         *
         * @return an HttpConnector built according to the settings configured in this builder
         * @throws HttpException if unable to initialize the HttpClient
         * @throws IllegalStateException  if conflicting/incompatible settings are provided - e.g. an HttpClient
         *         is provided, as well as a TrustStrategy, a HostnameVerifier or a timeout value
         */
        public HttpConnector build() throws HttpException {
            HttpClient client = httpClient;
            if (httpClient != null) {
                // Ensure that the user didn't declare other incompatible or dependent (trSt, hv/tm/t)
                // values
                if ((trustStrategy != null)
                        || (hostnameVerifier != null)
                        || ((connectionTimeoutInMillis != DEFAULT_TIMEOUT)
                            || (socketTimeoutInMillis != DEFAULT_TIMEOUT))) {
                    throw new IllegalStateException("Programming error: Incorrect use of HttpConnectorBuilder. An HttpClient was provided which contains the trustStrategy, the hostnameVerifier, and the connection and socket timeouts, however one or more of these other values were also set on the builder and cannot be used. Check your code and correct builder use.");
                }
            } else {
                // Since the client wasn't provided, check the other parameters
                X509HostnameVerifier verifier = hostnameVerifier;
                if (verifier == null) {
                    verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                }

                // and create a new client
                client = createHttpClient(connectionTimeoutInMillis, socketTimeoutInMillis, trustStrategy, verifier);
            }

            return new HttpConnector(client, localAddress, trustStrategy, connectionTimeoutInMillis, socketTimeoutInMillis);
        }
    }

    /**
     * Shutdown for clean during close.
     */
    public void shutdown() {
        getConnectionEvictor().shutdown();
        getHttpClient().getConnectionManager().shutdown();
    }

    /**
     * Performs a HTTP GET operation.
     *
     * @param uri
     *            the uri to get.
     * @return HttpResult for HTTP GET request.
     *
     * @throws IOException
     *             if unable to obtain a GET response.
     */
    public HttpResult get(URI uri) throws IOException {
        return get(uri, null, null);
    }

    /**
     * Performs a HTTP GET operation.
     *
     * @param uri
     *            the uri to get.
     * @param headers
     *            the headers for the GET request
     * @return HttpResult for HTTP GET request.
     *
     * @throws IOException
     *             if unable to obtain a GET response.
     */
    public HttpResult get(URI uri, Map<String, String> headers) throws IOException {
        return get(uri, headers, null);
    }

    /**
     * Performs an HTTP GET operation on the specified URI with headers and including a routing header
     *
     * @param uri
     *            the uri to get
     * @param headers
     *            the headers for the GET request
     * @param virtualHost
     *            the value of an additional header field to be sent for HTTP/1.0 compat
     * @return HttpResult for HTTP GET request
     * @throws IOException
     *             if unable to obtain a GET response
     */
    public HttpResult get(URI uri, Map<String, String> headers, String virtualHost) throws IOException {
        log.log(Level.FINE, "Executing request HTTP GET Request to {0}", uri);
        HttpGet request = new HttpGet(uri);
        return runHttpRequest(request, headers, virtualHost);
    }

    /**
     * Performs an HTTP HEAD operation on the specified URI and headers.
     *
     * @param uri
     *            the uri to get.
     * @param headers
     *            the headers for the HEAD request.
     * @return HttpResult for HTTP HEAD request.
     * @throws IOException
     *             if unable to obtain a HEAD response.
     */
    public HttpResult head(URI uri, Map<String, String> headers) throws IOException {
        log.log(Level.FINE, "Executing request HTTP HEAD Request to {0}", uri);
        HttpHead request = new HttpHead(uri);
        return runHttpRequest(request, headers, null);
    }

    /**
     * Perform a HTTP PUT operation.
     *
     * @param uri
     *            the uri to put.
     * @param content
     *            content stream to be PUT; can be null
     *
     * @return HttpResult for HTTP PUT request.
     *
     * @throws IOException
     *             if unable to obtain a PUT response.
     */
    public HttpResult put(URI uri, InputStream content) throws IOException {
        return put(uri, content, null);
    }

    /**
     * Performs the {@code put(uri, content)} method but with headers.
     *
     * @param uri
     *            the uri to put.
     * @param content
     *            content stream to put; can be null.
     * @param headers
     *            the headers for the PUT request
     * @return {@code HttpResult} for this HTTP PUT request.
     * @throws IOException
     *             if unable to obtain a PUT response
     */
    public HttpResult put(URI uri, InputStream content, Map<String, String> headers) throws IOException {
        return put(uri, content, headers, null);
    }

    /**
     * Performs the {@code put(uri, content)} method but with headers.
     *
     * @param uri
     *            the uri to put.
     * @param content
     *            content stream to put
     * @param headers
     *            the headers for the PUT request.
     * @param virtualHost
     *            the value of an additional header field to be sent for HTTP/1.0 compat
     * @return {@code HttpResult} for this HTTP PUT request.
     * @throws IOException
     *             if unable to obtain a PUT response
     */
    public HttpResult put(URI uri, InputStream content, Map<String, String> headers, String virtualHost)
            throws IOException {
        return put(uri, content, headers, virtualHost, (long) -1);
    }

    /**
     * Performs the {@code put(uri, content, headers, virtualHost)} method but with content length.
     *
     * @param uri
     *            the uri to put.
     * @param content
     *            content stream to put
     * @param headers
     *            the headers for the PUT request.
     * @param virtualHost
     *            the value of an additional header field to be sent for HTTP/1.0 compat
     * @param contentLength
     *            the length of the content stream
     * @return {@code HttpResult} for this HTTP PUT request.
     * @throws IOException
     *             if unable to obtain a PUT response
     */
    public HttpResult put(URI uri, InputStream content, Map<String, String> headers, String virtualHost, long contentLength)
            throws IOException {
        log.log(Level.FINE, "Executing request HTTP PUT Request to {0}", uri);

        // Create a new HttpPut for this uri
        HttpPut request = new HttpPut(uri);
        if (content != null) {
            InputStreamEntity entity = new InputStreamEntity(content, contentLength);
            request.setEntity(entity);
        }

        return runHttpRequest(request, headers, virtualHost);
    }

    /**
     * Perform a HTTP POST operation.
     *
     * @param uri
     *            the uri to post
     * @param content
     *            content stream to be POSTed; can be null
     *
     * @return HttpResult for HTTP POST request
     *
     * @throws IOException
     *             if unable to obtain a POST response
     */
    public HttpResult post(URI uri, InputStream content) throws IOException {
        return post(uri, content, null);
    }

    /**
     * Performs a HTTP POST operation with headers
     *
     * @param uri
     *            the uri to post
     * @param content
     *            the content stream
     * @param headers
     *            the headers for the POST request
     * @return HttpResult for HTTP POST request.
     *
     * @throws IOException
     *             if unable to obtain a POST response
     */
    public HttpResult post(URI uri, InputStream content, Map<String, String> headers) throws IOException {
        return post(uri, content, headers, null);
    }

    /**
     * Performs a HTTP POST operation with headers and routing header
     *
     * @param uri
     *            the uri to post
     * @param content
     *            the content stream
     * @param headers
     *            the headers for the POST request
     * @param virtualHost
     *            the value of an additional header field for HTTP/1.0 compatibility
     * @return HttpResult for HTTP POST request.
     *
     * @throws IOException
     *             if unable to obtain a POST response
     */
    public HttpResult post(URI uri, InputStream content, Map<String, String> headers, String virtualHost)
            throws IOException {
        log.log(Level.FINE, "Executing request HTTP POST Request to {0}", uri);

        // Create a new HttpPost for this uri
        HttpPost request = new HttpPost(uri);
        if (content != null) {
            InputStreamEntity entity = new InputStreamEntity(content, -1);
            request.setEntity(entity);
        }

        return runHttpRequest(request, headers, virtualHost);
    }

    /**
     * Performs a HTTP DELETE operation.
     *
     * @param uri
     *            the uri to delete.
     * @return HttpResult for HTTP DELETE request.
     *
     * @throws IOException
     *             if unable to obtain a DELETE response
     */
    public HttpResult delete(URI uri) throws IOException {
        return delete(uri, null);
    }

    /**
     * Performs a HTTP DELETE operation,
     * with headers.
     *
     * @param uri
     *            the uri to delete
     * @param headers
     *            the headers for the DELETE request
     * @return HttpResult for HTTP DELETE request
     *
     * @throws IOException
     *             if unable to obtain a DELETE response
     */
    public HttpResult delete(URI uri, Map<String, String> headers) throws IOException {
        return delete(uri, headers, null);
    }

    /**
     * Performs a HTTP DELETE operation,
     * with headers and routing header.
     *
     * @param uri
     *            the uri to delete.
     * @param headers
     *            the headers for the DELETE request.
     * @param virtualHost
     *            the value of an additional header for HTTP/1.0 compatibility
     * @return HttpResult for HTTP DELETE request.
     *
     * @throws IOException
     *             if unable to obtain a DELETE response
     */
    public HttpResult delete(URI uri, Map<String, String> headers, String virtualHost) throws IOException {
        log.log(Level.FINE, "Executing request HTTP DELETE Request to {0}", uri);
        HttpDelete request = new HttpDelete(uri);

        return runHttpRequest(request, headers, virtualHost);
    }

    private HttpResult runHttpRequest(HttpUriRequest request, Map<String, String> headers, String virtualHost) throws IOException {
        setHeaders(request, headers);
        setHttpParams(request, virtualHost);
        log.log(Level.FINE, "Executing request HTTP Request {0}", request);
        HttpResult result = getHttpResult(request, getHttpClient().execute(request));
        log.log(Level.FINE, "HTTP Request: {0}\nHTTP Result: {1}", request, result);
        return result;
    }

    private HttpClient getHttpClient() {
        return httpClient;
    }

    private ExpiredConnectionEvictor getConnectionEvictor() {
        return connectionEvictor;
    }

    private static void setHeaders(HttpRequest request, Map<String, String> headers) {
        if (headers != null) {
            for (Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private void setHttpParams(HttpRequest request, String virtualHostName) {
        HttpParams params = new BasicHttpParams();
        params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.FALSE);
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.TRUE);
        params.setIntParameter(CoreProtocolPNames.WAIT_FOR_CONTINUE, HTTP_RESPONSE_CONTINUE);

        if (localAddress != null) {
            params.setParameter(ConnRoutePNames.LOCAL_ADDRESS, localAddress);
        }

        if (virtualHostName != null) {
            // indicate for HTTP/1.0 clients what host was originally requested
            params.setParameter(ClientPNames.VIRTUAL_HOST, new HttpHost(virtualHostName));
        }

        request.setParams(params);
    }

    private static HttpResult getHttpResult(HttpUriRequest request, HttpResponse response)
            throws IOException {
        // Get the status code
        int responseCode = response.getStatusLine().getStatusCode();
        String responseMsg = response.getStatusLine().getReasonPhrase();

        Map<String, String> headers = new HashMap<String, String>();
        for (Header header : response.getAllHeaders()) {
            headers.put(header.getName(), header.getValue());
        }

        HttpEntity responseEntity = response.getEntity();
        if (responseEntity != null) {
            long contentLength = responseEntity.getContentLength();

            InputStream content = null;
            InputStream contentStream = responseEntity.getContent();
            if (contentStream != null) {
                if (contentLength != 0) {
                    content = new BufferedInputStream(contentStream);
                } else {
                    contentStream.close();
                }
            }

            String contentType = null;
            if (responseEntity.getContentType() != null) {
                contentType = responseEntity.getContentType().getValue();
            }

            String contentEncoding = null;
            if (responseEntity.getContentEncoding() != null) {
                contentEncoding = responseEntity.getContentEncoding().getValue();
            }

            // Return the HttpResult with the message
            return new HttpResultImpl(request, responseCode, responseMsg, headers, content, contentLength,
                    contentType, contentEncoding);
        } else {
            // Return the HttpResult without a content
            return new HttpResultImpl(request, responseCode, responseMsg, headers);
        }
    }

    private static HttpClient createHttpClient(int connectionTimeoutInMillis, int socketTimeoutInMillis,
                                               TrustStrategy trustStrategy, X509HostnameVerifier hostnameVerifier)
            throws HttpException {

        HttpClient httpClient = null;

        try {
            httpClient = new DefaultHttpClient(createClientConnectionManager(trustStrategy, hostnameVerifier),
                                               getConnectionParams(connectionTimeoutInMillis, socketTimeoutInMillis));
            log.log(Level.FINE, "Created new HttpClient");

        } catch (HttpSSLException e) {
            log.log(Level.INFO, "Unable to initialize HttpClient!", e);
            throw new HttpException("Unable to initialize HttpClient!", e);
        }

        return httpClient;
    }

    private static HttpParams getConnectionParams(int connectionTimeoutInMillis, int socketTimeoutInMillis) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutInMillis);
        HttpConnectionParams.setSoTimeout(params, socketTimeoutInMillis);
        params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        return params;
    }

    private static ClientConnectionManager createClientConnectionManager(TrustStrategy trustStrategy, X509HostnameVerifier hostnameVerifier)
            throws HttpSSLException {

        log.log(Level.FINE, "Setting up SSL");
        SchemeRegistry schemeRegistry = getSchemeRegistry(trustStrategy, hostnameVerifier);

        log.log(Level.FINE, "Initializing http client connections");
        PoolingClientConnectionManager clientConnectionManager = new PoolingClientConnectionManager(schemeRegistry);
        // Set the maximum number of connections per-client and per-route
        clientConnectionManager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
        clientConnectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
        return clientConnectionManager;
    }

    private static SchemeRegistry getSchemeRegistry(TrustStrategy trustStrategy, X509HostnameVerifier hostnameVerifier) throws HttpSSLException {
        // Create and initialize the scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        // Register the HTTP scheme
        Scheme httpScheme = new Scheme(PROTOCOL_HTTP, DEFAULT_HTTP_PORT, PlainSocketFactory.getSocketFactory());
        schemeRegistry.register(httpScheme);

        // Register the HTTPS scheme
        Scheme httpsScheme = new Scheme(PROTOCOL_HTTPS, DEFAULT_HTTPS_PORT, createSSLSocketFactory(trustStrategy, hostnameVerifier));
        schemeRegistry.register(httpsScheme);
        return schemeRegistry;
    }

    private static SchemeSocketFactory createSSLSocketFactory(TrustStrategy trustStrategy, X509HostnameVerifier hostnameVerifier) throws HttpSSLException {
        try {
            return new SSLSocketFactory(trustStrategy, hostnameVerifier);
        } catch (KeyManagementException e) {
            log.log(Level.WARNING, "Unable to initialize SSL for https protocol!", e);
            throw new HttpSSLException("Unable to initialize SSL for https protocol", e);
        } catch (UnrecoverableKeyException e) {
            log.log(Level.WARNING, "Unable to initialize SSL for https protocol!", e);
            throw new HttpSSLException("Unable to initialize SSL for https protocol", e);
        } catch (NoSuchAlgorithmException e) {
            log.log(Level.WARNING, "Unable to initialize SSL for https protocol!", e);
            throw new HttpSSLException("Unable to initialize SSL for https protocol", e);
        } catch (KeyStoreException e) {
            log.log(Level.WARNING, "Unable to initialize SSL for https protocol!", e);
            throw new HttpSSLException("Unable to initialize SSL for https protocol", e);
        }
    }

    private class ExpiredConnectionEvictor extends Thread {
        // Time to hold onto an idle connection (in seconds)
        // 5 minutes
        private static final int IDLE_TIMEOUT_SECS = 300;

        private volatile boolean shutdown;

        public ExpiredConnectionEvictor() {
            // no-op
        }

        @Override
        public void run() {
            try {
                while (!shutdown) {
                    synchronized (this) {
                        wait(5000);

                        // Close expired connections
                        ClientConnectionManager connectionManager = getHttpClient().getConnectionManager();
                        if (connectionManager != null) {
                            log.log(Level.FINER, "Closing expired HTTP connections");
                            connectionManager.closeExpiredConnections();

                            // Close connections that have been idle
                            // longer than IDLE_TIMEOUT_SECS
                            log.log(Level.FINER, "Closing idle HTTP connections");
                            connectionManager.closeIdleConnections(IDLE_TIMEOUT_SECS, TimeUnit.SECONDS);
                        }
                    }
                }
            } catch (InterruptedException ex) {
                log.log(Level.FINER, "Shutting down connection evictor");
            }
        }

        public void shutdown() {
            shutdown = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
