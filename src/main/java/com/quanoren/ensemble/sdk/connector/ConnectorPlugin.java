/*
 * Defines the contract a connector plugin implements to expose an external store as a tree of
 * documents and to read their content. A caller gets a configured instance from build and may
 * check it with test. It then starts from root, descends with listContainers for child containers
 * and list for data documents, resolves single items with getMetadata, and reads content through
 * get or openNamedStream. For change detection, getChanges is called repeatedly, each time with
 * the event token returned in the previous DocumentPagedResults. Which of these calls an
 * implementation honours is reported through supports.
 */
package com.quanoren.ensemble.sdk.connector;

import com.quanoren.ensemble.sdk.action.DocumentActionProcessor;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentPagedResults;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;

/**
 * Extends Plugin and narrows several of its methods to connector types: build returns a
 * ConnectorPlugin and getCategory returns a ConnectorPluginCategory, so callers need no casts.
 * Every session-taking method declares both ConfigurationException and
 * PluginOperationFailedException. Implementations can throw the retry, not-found or certificate
 * subclasses of the latter, letting callers tell those failures apart.
 */
public interface ConnectorPlugin extends Plugin {

    /**
     * Returns a connector bound to the given configuration and callback. The covariant return type
     * lets the result be used as a ConnectorPlugin directly. A ConfigurationException reports a
     * configuration the plugin cannot accept.
     */
    @Override ConnectorPlugin build(PluginConfig config, PluginCallback callback) throws ConfigurationException;

    /**
     * Gets the root {@link com.quanoren.ensemble.sdk.model.Document} of this connector.
     * @param session
     * @return
     * @throws ConfigurationException,
     *             PluginOperationFailedException
     */
    Document root(PluginSession session) throws ConfigurationException, PluginOperationFailedException;

    /**
     * Iterates over any container type {@link com.quanoren.ensemble.sdk.model.Document}s
     * contained widthin the parent container. This method MUST return only containers.
     * No actual {@link com.quanoren.ensemble.sdk.model.Document}s
     * with data are to be returned.
     *
     * @param session
     * @param parentContainerDocument
     * @return
     * @throws ConfigurationException,
     *             PluginOperationFailedException
     */
    Iterator<com.quanoren.ensemble.sdk.model.Document> listContainers(PluginSession session,
                                                     Document parentContainerDocument)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Iterates over any non-container type {@link com.quanoren.ensemble.sdk.model.Document}s
     * contained within the parent container.
     * @param session
     * @param parentContainerDocument
     * @return
     * @throws ConfigurationException,
     *             PluginOperationFailedException
     */
    Iterator<com.quanoren.ensemble.sdk.model.Document> list(PluginSession session,
                                            Document parentContainerDocument)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Gets metadata for a {@link com.quanoren.ensemble.sdk.model.Document} and its content, if any.
     * This must provide enough information for downstream consumers to retreive content
     * later. IE: a URL. If the uri provided does not exist, return null. Errors for
     * all other conditions.
     * @param session
     * @param uri
     * @return
     * @throws ConfigurationException,
     *             PluginOperationFailedException
     */
    Document getMetadata(PluginSession session,
                         URI uri)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Gets the mode this connector operates in.
     * @return
     */
    ConnectorMode getMode();

    /**
     * Gets a set of {@link com.quanoren.ensemble.sdk.model.Document}s for a jobrun in change detection mode.
     * The {@link com.quanoren.ensemble.sdk.model.DocumentPagedResults#getEventToken()} provided by the plugin
     * is passed to the next get changes invocation to return the next "page" of results.
     * @param session
     * @param token
     * @return
     * @throws ConfigurationException,
     *             PluginOperationFailedException
     */
    DocumentPagedResults getChanges(PluginSession session,
                            String token)
            throws ConfigurationException, PluginOperationFailedException;

    /**
     * Gets an input stream for a {@link com.quanoren.ensemble.sdk.model.Document} object's
     * content. The input stream will be a stream that contains the main content
     * of the document.
     */
    InputStream get(PluginSession session,
                    URI documentUri)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Opens the named stream for a {@link com.quanoren.ensemble.sdk.model.Document} object.
     * The InputStream must be initialized in such a way that calling a subsequent read() method on
     * the InputStream will provide access to stream contents.
     * @param session
     * @param document
     * @param streamName
     * @return
     * @throws ConfigurationException,
     *             PluginOperationFailedException
     */
    InputStream openNamedStream(PluginSession session,
                                Document document,
                                String streamName)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Tests the plugin to ensure configuration is valid.
     * @param session
     * @throws ConfigurationException,
     *             PluginOperationFailedException
     */
    void test(PluginSession session)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Identifies the category this connector plugin falls into.
     * See {@link com.quanoren.ensemble.sdk.connector.ConnectorPluginCategory}.
     */
    @Override ConnectorPluginCategory getCategory();

    /**
     * The sub-category of this plugin.
     * @return
     */
    @Override String getSubCategory();

    /**
     * Defines what optional methods this connector supports
     * @param method the method to check for
     * @return true if plugin supports the optional method
     */
    boolean supports(ConnectorOptionalMethod method);

    /**
     * Gets the action processor for this connector plugin. A plugin that
     * wishes to implement outbound document processing to an external system
     * should implement a {@link DocumentActionProcessor}
     * @return an action processor for this plugin, null by default.
     */
    default DocumentActionProcessor getActionProcessor() {
        // Default for connectors with no outbound processing, so callers must check for null
        // before using the processor. A plugin that writes to an external system overrides this to
        // return its own DocumentActionProcessor.
        return null;
    }

}
