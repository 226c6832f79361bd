package com.quanoren.ensemble.index.config;

/**
 * Index type is to define indexing and querying functionality for the index.
 */
public enum IndexType {
    /**
     * External index query. The index is defined externally. The system only allows to query it.
     * For instance, we connect to remote Solr index.
     */
    EXTERNAL_QUERY,

    /**
     * Index indexer component. It allows to index content to the index. It does not mean that the component
     * creates the index. It just allows to (re)index content.
     * For instance, we connect to local or remote Solr index, but only content can be indexed.
     */
    EXTERNAL_INDEXER,

    /**
     * Index managing component. Similar to IndexerComponent is merely adds index creation. Similar to QueryComponent
     * is merely adds index configuration.
     * For instance, we allow to deploy Solr cluster.
     */
    EXTERNAL_INDEX_MANAGER,

    /**
     * Internally-managed index.
     */
    INTERNAL_INDEX_MANAGER,
    /**
     * The index is used to provide some internal functionality. It cannot be directly indexed
     * or queried.
     */
    INTERNAL_SYSTEM;
}
