/*
 * Decorates a ConnectorPlugin so that building it and each operation that works on sessions,
 * documents or URIs run inside the SSL handling of PluginSslHandlerWrapper. The category, mode,
 * supports and action-processor queries are passed straight to the wrapped plugin. The same
 * instance is given to the superclass and kept here, so the SSL handling and the delegated calls
 * act on one plugin. Each wrapped call is deferred in a lambda, so the superclass decides when to
 * run it and sees any failure it throws.
 */
package com.quanoren.ensemble.connect.plugins;

import com.quanoren.ensemble.plugins.PluginSslHandlerWrapper;
import com.quanoren.ensemble.sdk.action.DocumentActionProcessor;
import com.quanoren.ensemble.sdk.connector.ConnectorMode;
import com.quanoren.ensemble.sdk.connector.ConnectorOptionalMethod;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.connector.ConnectorPluginCategory;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentPagedResults;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;

public class ConnectorSslHandlerWrapper extends PluginSslHandlerWrapper implements ConnectorPlugin
{
    private final ConnectorPlugin plugin;
    
    public ConnectorSslHandlerWrapper(ConnectorPlugin plugin)
    {
        super(plugin);
        this.plugin = plugin;
    }
    
    @Override
    public ConnectorPluginCategory getCategory()
    {
        return plugin.getCategory();
    }
    
    @Override
    public ConnectorPlugin build(PluginConfig config, PluginCallback callback) throws ConfigurationException
    {
        // Only construction goes through wrapSSLCheckConfig. The plugin that build returns is
        // passed back as the wrapped plugin produced it.
        return wrapSSLCheckConfig(plugin, () -> plugin.build(config, callback));
    }
    
    @Override
    public Document root(PluginSession session) throws ConfigurationException, PluginOperationFailedException
    {
        return wrapSSLCheck(plugin, () -> plugin.root(session));
    }
    
    @Override
    public Iterator<Document> listContainers(PluginSession session, Document parentContainerDocument)
            throws ConfigurationException, PluginOperationFailedException
    {
        // The iterator is returned as is, so calls made on it later run outside the SSL check.
        return wrapSSLCheck(plugin, () -> plugin.listContainers(session, parentContainerDocument));
    }
    
    @Override
    public Iterator<Document> list(PluginSession session, Document parentContainerDocument)
            throws ConfigurationException, PluginOperationFailedException
    {
        return wrapSSLCheck(plugin, () -> plugin.list(session, parentContainerDocument));
    }
    
    @Override
    public Document getMetadata(PluginSession session, URI uri)
            throws ConfigurationException, PluginOperationFailedException
    {
        return wrapSSLCheck(plugin, () -> plugin.getMetadata(session, uri));
    }
    
    @Override
    public ConnectorMode getMode()
    {
        // A plain query, delegated directly without the SSL wrapper.
        return plugin.getMode();
    }
    
    @Override
    public DocumentPagedResults getChanges(PluginSession session, String token)
            throws ConfigurationException, PluginOperationFailedException
    {
        return wrapSSLCheck(plugin, () -> plugin.getChanges(session, token));
    }
    
    @Override
    public InputStream get(PluginSession session, URI documentUri)
            throws ConfigurationException, PluginOperationFailedException
    {
        // Only opening the stream runs inside the check. Reads happen after wrapSSLCheck has
        // returned.
        return wrapSSLCheck(plugin, () -> plugin.get(session, documentUri));
    }
    
    @Override
    public InputStream openNamedStream(PluginSession session, Document document, String streamName)
            throws ConfigurationException, PluginOperationFailedException
    {
        // As with get, only opening the named stream is covered by the check.
        return wrapSSLCheck(plugin, () -> plugin.openNamedStream(session, document, streamName));
    }
    
    @Override
    public void test(PluginSession session) throws ConfigurationException, PluginOperationFailedException
    {
        // test returns nothing, so the lambda returns null to fit the value-returning callback
        // that wrapSSLCheck takes.
        wrapSSLCheck(plugin, () -> {
            plugin.test(session);
            return null;
        });
    }
    
    @Override
    public boolean supports(ConnectorOptionalMethod method)
    {
        // Delegated directly, outside the SSL wrapper.
        return plugin.supports(method);
    }
    
    @Override
    public DocumentActionProcessor getActionProcessor()
    {
        return plugin.getActionProcessor();
    }
}
