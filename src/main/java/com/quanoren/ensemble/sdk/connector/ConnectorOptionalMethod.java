package com.quanoren.ensemble.sdk.connector;

/**
 * Enumerates methods an implementation of
 * {@link com.quanoren.ensemble.sdk.connector.ConnectorPlugin} may
 * support. See
 * {@link com.quanoren.ensemble.sdk.connector.ConnectorPlugin#supports(ConnectorOptionalMethod)}.
 *
 */
public enum ConnectorOptionalMethod {

    /**
     * Set if {@link com.quanoren.ensemble.sdk.connector.ConnectorPlugin#root(PluginSession)} is
     * supported.
     */
    ROOT,

    /**
     * Set if {@link ConnectorPlugin#listContainers(PluginSession, Document)} is
     * supported.
     */
    LIST_CONTAINERS,

    /**
     * Set if
     * {@link ConnectorPlugin#list(PluginSession, Document)},
     * {@link ConnectorPlugin#getMetadata(PluginSession, URI)}, or
     * {@link ConnectorPlugin#get(PluginSession, URI)} are supported.
     */
    LIST,

    /**
     * Set if {@link ConnectorPlugin#getChanges(PluginSession, String)}
     * is supported.
     */
    GET_CHANGES,

    /**
     * Set if writing documents is supported.
     */
    PUT,

    /**
     * Set if updating a document's metadata without writing its content
     * is supported.
     */
    PUT_METADATA,

    /**
     * Set if deleting documents is supported.
     */
    DELETE
}
