/*
 * A connector plugin for the harness tests that exposes a root container and one document,
 * tiny:/a.txt, whose content is the configured "text". The no-argument instance only describes
 * itself: its name, its default config and its validation. build() creates the working instance
 * that holds the config and callback, and the crawl, action and document-building methods read
 * those fields. The crawl and action methods therefore need an instance made by build(); on the
 * no-argument one both fields are null.
 */
package com.quanoren.ensemble.sdk.plugin.test;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.quanoren.ensemble.sdk.action.Action;
import com.quanoren.ensemble.sdk.action.DocumentActionProcessor;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.connector.ConnectorMode;
import com.quanoren.ensemble.sdk.connector.ConnectorOptionalMethod;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.connector.ConnectorPluginCategory;
import com.quanoren.ensemble.sdk.exception.CertificateConfigurationException;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.DocumentPagedResults;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A one-document connector for harness tests, packed into a bundle jar. Its config steers it: "failAt" = "test" makes
 * test() fail, "root" makes root() return null, "action" makes executeAction fail; a "certPort" makes executeAction ask for a certificate of
 * 127.0.0.1:certPort until the callback trusts certificates.
 */
public class TinyConnectorPlugin implements ConnectorPlugin, DocumentActionProcessor {
    /**
     * The name the tests use for pluginName in configs and as the -p filter.
     */
    static final String NAME = "com.quanoren.test.tinyConnector";
    private final PluginConfig config;
    private final PluginCallback callback;

    public TinyConnectorPlugin() {
        this(null, null);
    }

    private TinyConnectorPlugin(PluginConfig config, PluginCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override public String getDisplayName() { return "Tiny connector"; }
    @Override public String getName() { return NAME; }
    @Override public String getDescription() { return "Lists one document"; }
    @Override public ConnectorPluginCategory getCategory() { return ConnectorPluginCategory.CUSTOM; }
    @Override public String getSubCategory() { return "Test"; }
    @Override public String getHost() { return null; }
    @Override public Integer getPort() { return null; }
    @Override public PluginSession startSession() { return PluginSession.NOOP_INSTANCE; }
    @Override public ConnectorMode getMode() { return ConnectorMode.CRAWL_LIST; }
    @Override public DocumentActionProcessor getActionProcessor() { return this; }

    @Override
    public PluginConfig getDefaultConfig() {
        // Defaults: "text" is required and set to "hello", while failAt and certPort are empty,
        // which turns off every failure path. Auto-configure must write exactly this config.
        return PluginConfig.builder().addGroup(ConfigPropertyGroup.builder("Settings", "Tiny settings")
                .addProperty(ConfigProperty.builder().setName("text").setValue("hello").setRequired(true))
                .addProperty(ConfigProperty.builder().setName("failAt").setValue(""))
                .addProperty(ConfigProperty.builder().setName("certPort").setValue(""))).build();
    }

    @Override
    public void validateConfig(PluginConfig config) throws ConfigurationException {
        // Checks the given config against the defaults using the SDK helper; the harness runs this
        // before build().
        PluginConfig.validateConfig(getDefaultConfig(), config);
    }

    @Override
    public ConnectorPlugin build(PluginConfig config, PluginCallback callback) {
        return new TinyConnectorPlugin(config, callback);
    }

    @Override
    public void test(PluginSession session) throws PluginOperationFailedException {
        // The constant goes first, so a missing value is simply not a match.
        if ("test".equals(config.getPropertyValue("failAt"))) {
            throw new PluginOperationFailedException("test() failed as configured");
        }
    }

    @Override
    public boolean supports(ConnectorOptionalMethod method) {
        // Only root and list are declared supported; getChanges and the other optional methods are
        // not.
        return method == ConnectorOptionalMethod.ROOT || method == ConnectorOptionalMethod.LIST;
    }

    @Override
    public Document root(PluginSession session) {
        // When failAt is "root", returns null, which the harness reports as its single fatal
        // error. Otherwise returns a container with URI tiny:/ and display name "/".
        return "root".equals(config.getPropertyValue("failAt")) ? null : document("tiny:/", "/").setIsContainer(true).build();
    }

    @Override
    public Iterator<Document> list(PluginSession session, Document parent) throws PluginOperationFailedException {
        // Ignores the parent and returns the one document built by getMetadata, so list and
        // getMetadata give equal documents for the harness to compare.
        return Iterators.singletonIterator(getMetadata(session, URI.create("tiny:/a.txt")));
    }

    @Override
    public Document getMetadata(PluginSession session, URI uri) throws PluginOperationFailedException {
        try {
            // The HCI_content stream has no attributes and holds the configured text; the
            // IOException that setStream declares is wrapped as a plugin failure.
            return document(uri.toString(), "a.txt").setHasContent(true).setStream("HCI_content", Collections.emptyMap(),
                    config.getPropertyValue("text")).build();
        } catch (IOException e) {
            throw new PluginOperationFailedException(e);
        }
    }

    @Override
    public InputStream get(PluginSession session, URI uri) {
        // The same text as the stream in getMetadata, encoded with the platform default charset;
        // with "hi" that is two bytes.
        return new ByteArrayInputStream(config.getPropertyValue("text").getBytes());
    }

    @Override
    public Iterator<Document> listContainers(PluginSession session, Document parent) {
        // No containers besides the root.
        return Collections.emptyIterator();
    }

    @Override
    public DocumentPagedResults getChanges(PluginSession session, String token) {
        // Returns null; change tracking is not among the supported methods.
        return null;
    }

    @Override
    public InputStream openNamedStream(PluginSession session, Document document, String streamName) {
        // Every stream name gives the document's whole content.
        return get(session, URI.create(document.getUri()));
    }

    @Override
    public List<Action> listActions(Boolean all) {
        // One available action, "echo", with a "times" property defaulting to "1"; the all flag is
        // ignored.
        return ImmutableList.of(Action.builder().name("echo").description("Returns the documents").available(true)
                .config(PluginConfig.builder().addGroup(ConfigPropertyGroup.builder("Echo", "")
                        .addProperty(ConfigProperty.builder().setName("times").setValue("1"))).build()).build());
    }

    @Override
    public Action getAction(String name) {
        // Only "echo" is known; any other name gives null.
        return "echo".equals(name) ? listActions(true).get(0) : null;
    }

    @Override
    public Iterator<Document> executeAction(PluginSession session, Action action, List<Document> documents)
            throws ConfigurationException, PluginOperationFailedException {
        // The certificate check runs before the failAt check, so with both set the certificate
        // request comes first. A null or empty certPort skips it, and a non-numeric one makes
        // parseInt throw.
        String certPort = config.getPropertyValue("certPort");
        if (certPort != null && !certPort.isEmpty() && callback.getSSLContext() == null) {
            throw new CertificateConfigurationException("127.0.0.1", Integer.parseInt(certPort), "SSL_SOCKET");
        }
        if ("action".equals(config.getPropertyValue("failAt"))) {
            throw new PluginOperationFailedException("executeAction failed as configured");
        }
        // echo returns the given documents unchanged.
        return documents.iterator();
    }

    private DocumentBuilder document(String uri, String name) {
        // Each document gets four fields: id and URI both set to the URI, the given display name,
        // and version "1".
        return callback.documentBuilder()
                .setMetadata("HCI_id", StringDocumentFieldValue.builder().setString(uri).build())
                .setMetadata("HCI_URI", StringDocumentFieldValue.builder().setString(uri).build())
                .setMetadata("HCI_displayName", StringDocumentFieldValue.builder().setString(name).build())
                .setMetadata("HCI_doc_version", StringDocumentFieldValue.builder().setString("1").build());
    }
}
