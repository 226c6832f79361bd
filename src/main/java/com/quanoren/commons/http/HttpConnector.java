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
import org.apache.http.conn.ssl.SSLSocketFactory;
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
 * Class that implements all rest verbs using the apache http client. This class should be used as a singleton; it handles connection management to save
 * resources.
 */
public class HttpConnector {
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";
    private static final RISLogger log = RISLogger.getLogger();
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_HTTPS_PORT = 443;
    private static final int DEFAULT_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(5);
    private static final int MAX_TOTAL_CONNECTIONS = 200;
    private static final int MAX_CONNECTIONS_PER_ROUTE = 200;
    private static final int HTTP_RESPONSE_CONTINUE = 100;

    private final HttpClient httpClient;
    private final ExpiredConnectionEvictor connectionEvictor;
    private final InetAddress localAddress;

    /**
     * Constructor.
     *
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     * @deprecated use {@link #HttpConnectorBuilder}
     */
    @Deprecated
    public HttpConnector() throws HttpException {
        this(null, null);
    }

    /**
     * Constructs an HttpConnector to use the given HttpClient (if not supplied, a new one will be created). Configures the HttpClient to use the given
     * trust strategy for SSL and the given timeouts.
     *
     * @param httpClient
     *            (optional) The HttpClient to use for connections. If this is supplied, then all other parameters that would normally be used to create a
     *            new HttpClient are ignored. Use this parameter very carefully!
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     * @deprecated use {@link #HttpConnectorBuilder}
     */
    @Deprecated
    public HttpConnector(final HttpClient httpClient) throws HttpException {
        this(httpClient, null);
    }

    /**
     * Constructor.
     *
     * @param localAddress
     *            IP address used for outgoing connections.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     * @deprecated
     */
    @Deprecated
    public HttpConnector(final InetAddress localAddress) throws HttpException {
        this(null, localAddress);
    }

    /**
     * Constructor.
     *
     * @param trustStrategy
     *            SSLContext will be initialized using this strategy.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     */
    @Deprecated
    public HttpConnector(final TrustStrategy trustStrategy) throws HttpException {
        this(null, null, trustStrategy);
    }

    /**
     * Constructor.
     *
     * @param connectionTimeoutInMillis
     *            The connection timeout.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     * @deprecated use {@link #HttpConnectorBuilder}
     */
    @Deprecated
    public HttpConnector(final int connectionTimeoutInMillis) throws HttpException {
        this(null, connectionTimeoutInMillis);
    }

    /**
     * Constructor.
     *
     * @param localAddress
     *            IP address used for outgoing connections.
     * @param connectionTimeoutInMillis
     *            The connection timeout.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     * @deprecated use {@link #HttpConnectorBuilder}
     */
    @Deprecated
    public HttpConnector(final InetAddress localAddress, final int connectionTimeoutInMillis) throws HttpException {
        this(localAddress, connectionTimeoutInMillis, DEFAULT_TIMEOUT);
    }

    /**
     * Constructor.
     *
     * @param connectionTimeoutInMillis
     *            The connection timeout.
     * @param socketTimeoutInMillis
     *            The socket timeout.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     * @deprecated use {@link #HttpConnectorBuilder}
     */
    @Deprecated
    public HttpConnector(final int connectionTimeoutInMillis, final int socketTimeoutInMillis) throws HttpException {
        this(null, connectionTimeoutInMillis, socketTimeoutInMillis);
    }

    /**
     * Constructs an HttpConnector to use the given HttpClient (if not supplied, a new one will be created) and uses the given local address.
     *
     * @param httpClient
     *            (optional) The HttpClient to use for connections. If this is supplied, then all other parameters that would normally be used to create a
     *            new HttpClient are ignored. Use this parameter very carefully!
     * @param localAddress
     *            IP address used for outgoing connections.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     * @deprecated use {@link #HttpConnectorBuilder}
     */
    @Deprecated
    public HttpConnector(final HttpClient httpClient, final InetAddress localAddress) throws HttpException {
        this(httpClient, localAddress, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * Constructs an HttpConnector to use the given HttpClient (if not supplied, a new one will be created) and configures it to use the given local
     * address and trust strategy for SSL.
     *
     * @param httpClient
     *            (optional) The HttpClient to use for connections. If this is supplied, then all other parameters that would normally be used to create a
     *            new HttpClient are ignored. Use this parameter very carefully!
     * @param localAddress
     *            IP address used for outgoing connections.
     * @param trustStrategy
     *            SSLContext will use this strategy when establishing connections
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     */
    @Deprecated
    public HttpConnector(final HttpClient httpClient, final InetAddress localAddress, final TrustStrategy trustStrategy) throws HttpException {
        this(httpClient, localAddress, trustStrategy, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * Constructor.
     *
     * @param localAddress
     *            IP address used for outgoing connections.
     * @param connectionTimeoutInMillis
     *            The connection timeout.
     * @param socketTimeoutInMillis
     *            The socket timeout.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     */
    @Deprecated
    public HttpConnector(final InetAddress localAddress, final int connectionTimeoutInMillis, final int socketTimeoutInMillis) throws HttpException {
        this(null, localAddress, connectionTimeoutInMillis, socketTimeoutInMillis);
    }

    /**
     * Constructs an HttpConnector to use the given HttpClient (if not supplied, a new one will be created). Configures the HttpClient to use the given
     * trust strategy for SSL and the given timeouts.
     *
     * @param httpClient
     *            (optional) The HttpClient to use for connections. If this is supplied, then all other parameters that would normally be used to create a
     *            new HttpClient are ignored. Use this parameter very carefully!
     * @param trustStrategy
     *            SSLContext will use this strategy when establishing connections
     * @param connectionTimeoutInMillis
     *            The connection timeout of the new HttpClient
     * @param socketTimeoutInMillis
     *            The socket timeout of the new HttpClient
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     * @deprecated use {@link #HttpConnectorBuilder}
     */
    @Deprecated
    public HttpConnector(final HttpClient httpClient, final TrustStrategy trustStrategy, final int connectionTimeoutInMillis,
            final int socketTimeoutInMillis)
            throws HttpException {
        this(httpClient, null, trustStrategy, connectionTimeoutInMillis, socketTimeoutInMillis);
    }

    /**
     * Constructor.
     *
     * @param httpClient
     *            (optional) The HttpClient to use for connections. If this is supplied, then all other parameters that would normally be used to create a
     *            new HttpClient are ignored. Use this parameter very carefully!
     * @param localAddress
     *            IP address used for outgoing connections.
     * @param connectionTimeoutInMillis
     *            The connection timeout.
     * @param socketTimeoutInMillis
     *            The socket timeout.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     */
    private HttpConnector(final HttpClient httpClient, final InetAddress localAddress, final int connectionTimeoutInMillis, final int socketTimeoutInMillis)
            throws HttpException {
        this(httpClient, localAddress, null, connectionTimeoutInMillis, socketTimeoutInMillis);
    }

    /**
     * Constructor.
     *
     * @param httpClient
     *            (optional) The HttpClient to use for connections. If this is supplied, then all other parameters that would normally be used to create a
     *            new HttpClient are ignored. Use this parameter very carefully!
     * @param localAddress
     *            IP address used for outgoing connections.
     * @param trustStrategy
     *            SSLContext will use this strategy when establishing connections
     * @param connectionTimeoutInMillis
     *            The connection timeout.
     * @param socketTimeoutInMillis
     *            The socket timeout.
     * @throws HttpException
     *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
     */
    private HttpConnector(final HttpClient httpClient, final InetAddress localAddress, final TrustStrategy trustStrategy, final int connectionTimeoutInMillis,
            final int socketTimeoutInMillis) throws HttpException {
        if (httpClient != null) {
            this.httpClient = httpClient;
        } else {
            this.httpClient = createHttpClient(connectionTimeoutInMillis, socketTimeoutInMillis, trustStrategy,
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        connectionEvictor = new ExpiredConnectionEvictor();
        connectionEvictor.setDaemon(true);
        connectionEvictor.start();
        this.localAddress = localAddress;
    }

    /**
     * Builder pattern for HttpConnector. All param values are optional, no empty contructor should be required. If the field is omitted, suitable defaults
     * would be picked. The number of parameters which can be set are fixed, but the variance can be supported using builder pattern.
     */
    public static class HttpConnectorBuilder {
        private HttpClient httpClient = null;
        private InetAddress localAddress = null;
        private TrustStrategy trustStrategy = null;
        private X509HostnameVerifier hostnameVerifier = null;
        private int connectionTimeoutInMillis = DEFAULT_TIMEOUT;
        private int socketTimeoutInMillis = DEFAULT_TIMEOUT;

        /**
         * Set the HttpClient to use for connections.
         *
         * @param httpClient
         */
        public HttpConnectorBuilder httpClient(final HttpClient httpClient) {
            this.httpClient = httpClient;
            return this;

        }

        /**
         * Set the local IP address used for outgoing connections.
         *
         * @param address
         */
        public HttpConnectorBuilder localAddress(final InetAddress address) {
            localAddress = address;
            return this;
        }

        /**
         * Set the TrustStrategy to use when establishing connections.
         *
         * @param trustStrategy
         */
        public HttpConnectorBuilder trustStrategy(final TrustStrategy trustStrategy) {
            this.trustStrategy = trustStrategy;
            return this;
        }

        /**
         * Set the X509HostnameVerifier to use when establishing secure connections.
         *
         * @param hostnameVerifier
         */
        public HttpConnectorBuilder hostnameVerifier(final X509HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * Configure the timeout for connections.
         *
         * @param timeout
         *            the max time to wait for a connection to be established
         * @param timeUnit
         *            the units of the timeout parameter
         */
        public HttpConnectorBuilder connectionTimeout(final int timeout, final TimeUnit timeUnit) {
            connectionTimeoutInMillis = (int) timeUnit.toMillis(timeout);
            return this;
        }

        /**
         * Configure the timeout for socket reads.
         *
         * @param timeout
         *            the max time to wait for data on the socket
         * @param timeUnit
         *            the units of the timeout parameter
         */
        public HttpConnectorBuilder socketTimeout(final int timeout, final TimeUnit timeUnit) {
            socketTimeoutInMillis = (int) timeUnit.toMillis(timeout);
            return this;
        }

        /**
         * Build an HttpConnor object using the parameters provided.
         *
         * @return
         * @throws HttpException
         *             Thrown if there is a problem creating the HttpClient (e.g. the SSL protocol failed to initialize).
         */
        public HttpConnector build() throws HttpException {
            HttpClient client = httpClient;
            if (client != null) {
                // if the httpClient was provided along with other values that should be provided to the httpClient, throw an exception
                if (trustStrategy != null || hostnameVerifier != null || connectionTimeoutInMillis != DEFAULT_TIMEOUT || socketTimeoutInMillis != DEFAULT_TIMEOUT) {
                    throw new IllegalStateException(
                            "Programming error: Incorrect use of HttpConnectorBuilder. An HttpClient was provided which contains the trustStrategy, the hostnameVerifier, and the connection and socket timeouts, however one or more of these other values were also set on the builder and cannot be used. Check your code and correct builder use.");
                }
            } else {
                // use defaults if builder values were not set
                if (hostnameVerifier == null) {
                    hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                }

                client = createHttpClient(connectionTimeoutInMillis, socketTimeoutInMillis, trustStrategy, hostnameVerifier);
            }
            return new HttpConnector(client, localAddress, trustStrategy, connectionTimeoutInMillis, socketTimeoutInMillis);
        }
    }

    /**
     * Shuts down the connection evictor and the connection manager in order to free resources and terminate worker threads.
     */
    public void shutdown() {
        // Shutdown the connection reaper
        getConnectionEvictor().shutdown();
        // Shutdown the client
        getHttpClient().getConnectionManager().shutdown();
    }

    /**
     * HTTP GET.
     *
     * @param uri
     *            The url to access
     * @return The http result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult get(final URI uri) throws IOException {
        return get(uri, null, null);
    }

    /**
     * HTTP GET.
     *
     * @param uri
     *            The url to access.
     * @param headers
     *            The HTTP headers
     * @return The http result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult get(final URI uri, final Map<String, String> headers) throws IOException {
        return get(uri, headers, null);
    }

    /**
     * HTTP GET.
     *
     * @param uri
     *            The url to access.
     * @param headers
     *            The HTTP headers
     * @param virtualHostName
     *            (optional) the virtual host name to use in the http connection. Can be null. The uri will still be used to establish the connection.
     * @return The http result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult get(final URI uri, final Map<String, String> headers, final String virtualHostName) throws IOException {
        log.log(Level.FINE, "Executing request HTTP GET Request to {0}", uri);
        final HttpGet request = new HttpGet(uri);
        return runHttpRequest(request, headers, virtualHostName);
    }

    /**
     * HTTP HEAD.
     *
     * @param uri
     *            The url to access.
     * @param headers
     *            headers of the http request
     * @return HTTP Result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult head(final URI uri, final Map<String, String> headers) throws IOException {
        log.log(Level.FINE, "Executing request HTTP HEAD Request to {0}", uri);
        final HttpHead request = new HttpHead(uri);
        return runHttpRequest(request, headers, null);
    }

    /**
     * HTTP Put.
     *
     * @param uri
     *            The url to access.
     * @param content
     *            The stream to be passed as a body
     * @return the http result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult put(final URI uri, final InputStream content) throws IOException {
        return put(uri, content, null);
    }

    /**
     * HTTP Put.
     *
     * @param uri
     *            The url to access.
     * @param content
     *            The stream to be passed as a body
     * @param headers
     *            The HTTP headers
     * @return HTTP result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult put(final URI uri, final InputStream content, final Map<String, String> headers) throws IOException {
        return put(uri, content, headers, null);
    }

    /**
     * HTTP Put.
     *
     * @param uri
     *            The url to access.
     * @param content
     *            The stream to be passed as a body
     * @param headers
     *            The HTTP headers
     * @param virtualHostName
     *            (optional) the virtual host name to use in the http connection. Can be null. The uri will still be used to establish the connection.
     * @return HTTP result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult put(final URI uri, final InputStream content, final Map<String, String> headers, final String virtualHostName) throws IOException {
        return put(uri, content, headers, virtualHostName, -1);
    }

    /**
     * HTTP Put.
     *
     * @param uri
     *            The url to access.
     * @param content
     *            The stream to be passed as a body
     * @param headers
     *            The HTTP headers
     * @param virtualHostName
     *            (optional) the virtual host name to use in the http connection. Can be null. The uri will still be used to establish the connection.
     * @param contentLength
     *            the length of the content stream
     * @return HTTP result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult put(final URI uri, final InputStream content, final Map<String, String> headers, final String virtualHostName, final long contentLength)
            throws IOException {
        log.log(Level.FINE, "Executing request HTTP PUT Request to {0}", uri);
        final HttpPut request = new HttpPut(uri);
        if (content != null) {
            final InputStreamEntity entity = new InputStreamEntity(content, contentLength);
            request.setEntity(entity);
        }
        return runHttpRequest(request, headers, virtualHostName);
    }

    /**
     * HTTP POST.
     *
     * @param uri
     *            The url to access.
     * @return The http result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult post(final URI uri, final InputStream content) throws IOException {
        return post(uri, content, null);
    }

    /**
     * HTTP POST.
     *
     * @param uri
     *            The url to access.
     * @param headers
     *            The HTTP headers
     * @return The http result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult post(final URI uri, final InputStream content, final Map<String, String> headers) throws IOException {
        return post(uri, content, headers, null);
    }

    /**
     * HTTP POST.
     *
     * @param uri
     *            The url to access.
     * @param content
     *            The stream to be passed as a body
     * @param headers
     *            The HTTP headers
     * @param virtualHostName
     *            (optional) the virtual host name to use in the http connection. Can be null. The uri will still be used to establish the connection.
     * @return The http result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult post(final URI uri, final InputStream content, final Map<String, String> headers, final String virtualHostName) throws IOException {
        log.log(Level.FINE, "Executing request HTTP POST Request to {0}", uri);
        final HttpPost request = new HttpPost(uri);
        if (content != null) {
            final InputStreamEntity entity = new InputStreamEntity(content, -1L);
            request.setEntity(entity);
        }
        return runHttpRequest(request, headers, virtualHostName);
    }

    /**
     * HTTP DELETE.
     *
     * @param uri
     *            The url to access.
     * @return The http result object.
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult delete(final URI uri) throws IOException {
        return delete(uri, null);
    }

    /**
     * HTTP DELETE.
     *
     * @param uri
     *            The url to access.
     * @param headers
     *            The HTTP headers
     * @return the http result object.
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult delete(final URI uri, final Map<String, String> headers) throws IOException {
        return delete(uri, headers, null);
    }

    /**
     * HTTP DELETE.
     *
     * @param uri
     *            The url to access.
     * @param headers
     *            The HTTP headers
     * @param virtualHostName
     *            (optional) the virtual host name to use in the http connection. Can be null. The uri will still be used to establish the connection.
     * @return The http result object
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    public HttpResult delete(final URI uri, final Map<String, String> headers, final String virtualHostName) throws IOException {
        log.log(Level.FINE, "Executing request HTTP DELETE Request to {0}", uri);
        final HttpDelete request = new HttpDelete(uri);
        return runHttpRequest(request, headers, virtualHostName);
    }

    /**
     * Execute the given HTTP request.
     *
     * @param request
     *            The HTTP request to perform.
     * @param headers
     *            The HTTP headers
     * @param virtualHostName
     *            (optional) the virtual host name to use in the http connection. Can be null. The uri will still be used to establish the connection.
     * @return The http result
     * @throws IOException
     *             Thrown if there is a problem accessing using HTTP
     */
    private HttpResult runHttpRequest(final HttpUriRequest request, final Map<String, String> headers, final String virtualHostName) throws IOException {
        setHeaders(request, headers);
        setHttpParams(request, virtualHostName);

        log.log(Level.FINE, "Executing request HTTP Request {0}", request);
        final HttpResult result = getHttpResult(request, getHttpClient().execute(request));
        log.log(Level.FINE, "HTTP Request: {0}\nHTTP Result: {1}", request, result);
        return result;
    }

    /**
     * Access to the private member.
     *
     * @return The http client that was created at construction.
     */
    private HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Access to the private member.
     *
     * @return The connection reaper object
     */
    private ExpiredConnectionEvictor getConnectionEvictor() {
        return connectionEvictor;
    }

    private static void setHeaders(final HttpRequest request, final Map<String, String> headers) {
        if (headers != null) {
            for (final Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private void setHttpParams(final HttpRequest request, final String virtualHostName) {
        final HttpParams params = new BasicHttpParams();
        params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.FALSE);
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.TRUE);
        params.setIntParameter(CoreProtocolPNames.WAIT_FOR_CONTINUE, HTTP_RESPONSE_CONTINUE);

        if (localAddress != null) {
            params.setParameter(ConnRoutePNames.LOCAL_ADDRESS, localAddress);
        }
        if (virtualHostName != null) {
            params.setParameter(ClientPNames.VIRTUAL_HOST, new HttpHost(virtualHostName));
        }
        request.setParams(params);
    }

    private static HttpResult getHttpResult(final HttpUriRequest request, final HttpResponse response) throws IOException {
        final int responseCode = response.getStatusLine().getStatusCode();
        final String responseMsg = response.getStatusLine().getReasonPhrase();
        final Map<String, String> headers = new HashMap<>();
        for (final Header header : response.getAllHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        final HttpEntity responseEntity = response.getEntity();

        if (responseEntity != null) {
            final long contentLength = responseEntity.getContentLength();
            InputStream content = null;

            final InputStream contentStream = responseEntity.getContent();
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

            return new HttpResultImpl(request, responseCode, responseMsg, headers, content, contentLength, contentType, contentEncoding);
        } else {
            return new HttpResultImpl(request, responseCode, responseMsg, headers);
        }
    }

    private static HttpClient createHttpClient(final int connectionTimeoutInMillis, final int socketTimeoutInMillis, final TrustStrategy trustStrategy,
            final X509HostnameVerifier hostnameVerifier) throws HttpException {
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient(createClientConnectionManager(trustStrategy, hostnameVerifier),
                    getConnectionParams(connectionTimeoutInMillis, socketTimeoutInMillis));
            log.log(Level.FINE, "Created new HttpClient");
        } catch (final HttpSSLException e) {
            log.log(Level.INFO, "Unable to initialize HttpClient!", e);
            throw new HttpException("Unable to initialize HttpClient!", e);
        }
        return httpClient;
    }

    private static HttpParams getConnectionParams(final int connectionTimeoutInMillis, final int socketTimeoutInMillis) {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutInMillis);
        HttpConnectionParams.setSoTimeout(params, socketTimeoutInMillis);
        params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        return params;
    }

    private static ClientConnectionManager createClientConnectionManager(final TrustStrategy trustStrategy, final X509HostnameVerifier hostnameVerifier)
            throws HttpSSLException {
        log.log(Level.FINE, "Setting up SSL");
        final SchemeRegistry schemeRegistry = getSchemeRegistry(trustStrategy, hostnameVerifier);
        log.log(Level.FINE, "Initializing http client connections");
        final PoolingClientConnectionManager clientConnectionManager = new PoolingClientConnectionManager(schemeRegistry);
        clientConnectionManager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
        clientConnectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
        return clientConnectionManager;
    }

    private static SchemeRegistry getSchemeRegistry(final TrustStrategy trustStrategy, final X509HostnameVerifier hostnameVerifier) throws HttpSSLException {
        final SchemeRegistry schemeRegistry = new SchemeRegistry();

        final Scheme httpScheme = new Scheme(PROTOCOL_HTTP, DEFAULT_HTTP_PORT, PlainSocketFactory.getSocketFactory());
        schemeRegistry.register(httpScheme);

        final Scheme httpsScheme = new Scheme(PROTOCOL_HTTPS, DEFAULT_HTTPS_PORT, createSSLSocketFactory(trustStrategy, hostnameVerifier));
        schemeRegistry.register(httpsScheme);
        return schemeRegistry;
    }

    private static SchemeSocketFactory createSSLSocketFactory(final TrustStrategy trustStrategy, final X509HostnameVerifier hostnameVerifier)
            throws HttpSSLException {
        try {
            return new SSLSocketFactory(trustStrategy, hostnameVerifier);
        } catch (final KeyManagementException e) {
            log.log(Level.WARNING, "Unable to initialize SSL for https protocol!", e);
            throw new HttpSSLException("Unable to initialize SSL for https protocol", e);
        } catch (final UnrecoverableKeyException e) {
            log.log(Level.WARNING, "Unable to initialize SSL for https protocol!", e);
            throw new HttpSSLException("Unable to initialize SSL for https protocol", e);
        } catch (final NoSuchAlgorithmException e) {
            log.log(Level.WARNING, "Unable to initialize SSL for https protocol!", e);
            throw new HttpSSLException("Unable to initialize SSL for https protocol", e);
        } catch (final KeyStoreException e) {
            log.log(Level.WARNING, "Unable to initialize SSL for https protocol!", e);
            throw new HttpSSLException("Unable to initialize SSL for https protocol", e);
        }
    }

    /**
     * Shuts down any expired or idle connections in the connection pool.
     */
    private class ExpiredConnectionEvictor extends Thread {
        private static final int IDLE_TIMEOUT_SECS = 5 * 60;
        private volatile boolean shutdown;

        public ExpiredConnectionEvictor() {
            super();
        }

        @Override
        public void run() {
            try {
                while (!shutdown) {
                    synchronized (this) {
                        wait(5000);

                        final ClientConnectionManager connectionManager = getHttpClient().getConnectionManager();
                        if (connectionManager != null) {
                            // if the connection has been open for longer than the keep alive timeout, it is closed
                            log.log(Level.FINER, "Closing expired HTTP connections");
                            connectionManager.closeExpiredConnections();

                            // optionally, close connections that have been idle over a time limit
                            log.log(Level.FINER, "Closing idle HTTP connections");
                            connectionManager.closeIdleConnections(IDLE_TIMEOUT_SECS, TimeUnit.SECONDS);
                        }
                    }
                }
            } catch (final InterruptedException ex) {
                log.log(Level.FINER, "Shutting down connection evictor");
                // terminate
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
