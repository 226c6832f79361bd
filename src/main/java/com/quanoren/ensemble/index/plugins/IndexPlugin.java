package com.quanoren.ensemble.index.plugins;

import com.quanoren.ensemble.index.model.ClusterState;
import com.quanoren.ensemble.index.model.FacetResult;
import com.quanoren.ensemble.index.model.IndexClusterInfo;
import com.quanoren.ensemble.index.model.IndexField;
import com.quanoren.ensemble.index.model.IndexFieldOptions;
import com.quanoren.ensemble.index.model.IndexFieldType;
import com.quanoren.ensemble.index.model.IndexSchema;
import com.quanoren.ensemble.index.model.IndexStatistic;
import com.quanoren.ensemble.index.model.IndexerQueryResult;
import com.quanoren.ensemble.index.model.QueryParameters;
import com.quanoren.ensemble.index.model.SqlQueryParameters;
import com.quanoren.ensemble.index.model.SuggestResponse;
import com.quanoren.ensemble.index.model.SupportedOperations;
import com.quanoren.ensemble.sdk.action.DocumentActionProcessor;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.util.List;
import java.util.Map;

/**
 * This is the implementation interface for integrating search engines. An implementation should be created which
 * adapts ensemble to a search engine.
 */
public interface IndexPlugin extends Plugin {
    /**
     * Creates a new configured plugin.
     *
     * @param config   the configuration for the plugin
     * @param callback an {@link PluginCallback}-implementation used to notify the server
     * @return Index plugin
     */
    @Override
    IndexPlugin build(PluginConfig config, PluginCallback callback) throws ConfigurationException;

    /**
     * Returns the features supported by the index.
     *
     * @return Index supported operations
     */
    SupportedOperations getSupportedOperations();


    /**
     * Queries the index.
     *
     * @param pluginSession The current plugin session.
     * @param queryParameters The query parameters.
     *
     * @return An iterable result.
     * @throws PluginOperationFailedException If an error occurs while performing the query.
     */
    IndexerQueryResult query(PluginSession pluginSession, QueryParameters queryParameters) throws PluginOperationFailedException;

    /**
     * Query the index with an SQL statement.
     *
     * @param pluginSession The current plugin session.
     * @param sqlQueryParameters The SQL query parameters.
     * @return An iterable result.
     * @throws PluginOperationFailedException An index query failed.
     */
    IndexerQueryResult querySQL(PluginSession pluginSession, SqlQueryParameters sqlQueryParameters)
        throws PluginOperationFailedException;

    /**
     * Returns a list of suggestions to the query parameter provided.
     *
     * @param pluginSession The current plugin session.
     * @param queryParameters The query to get suggestions for.
     * @return A list of suggestions.
     * @throws PluginOperationFailedException Thrown if an error occurs while creating suggestions.
     */
    List<SuggestResponse> suggest(PluginSession pluginSession, QueryParameters queryParameters)
        throws PluginOperationFailedException;

    /**
     * Adds a document to the index.
     *
     * @param pluginSession The current plugin session.
     * @param document The document to index.
     * @throws PluginOperationFailedException Thrown if an error occurs while indexing the document.
     */
    void index(PluginSession pluginSession, Document document) throws PluginOperationFailedException;

    /**
     * Adds a list of documents to the index.
     *
     * @param pluginSession The current plugin session.
     * @param documents The documents to index.
     * @throws PluginOperationFailedException Thrown if an error occurs while indexing the documents.
     */
    void index(PluginSession pluginSession, List<Document> documents) throws PluginOperationFailedException;

    /**
     * Commits all documents added to the index, but not committed yet.
     *
     * @param pluginSession The current plugin session.
     * @throws PluginOperationFailedException Thrown if an error occurs while committing the documents.
     */
    void commit(PluginSession pluginSession) throws PluginOperationFailedException;

    /**
     * Test configuration.
     *
     * @param pluginSession The current plugin session.
     * @throws PluginOperationFailedException Thrown when an error occurs contacting the index.
     */
    void test(PluginSession pluginSession) throws PluginOperationFailedException;

    /**
     * Reload index configuration to latest configuration file.
     *
     * @param pluginSession The current plugin session.
     * @param indexSchemaName the name of the index schema to reload.
     * @throws PluginOperationFailedException Thrown if an error occurs during reloading.
     */
    void reloadIndex(PluginSession pluginSession, String indexSchemaName) throws PluginOperationFailedException;

    /**
     * Removes a document from the index.
     * @param pluginSession
     * @param documentToBeRemoved
     * @throws PluginOperationFailedException
     */
    void remove(PluginSession pluginSession, Document documentToBeRemoved) throws PluginOperationFailedException;

    /**
     * Removes a list of documents from the index.
     * @param pluginSession
     * @param documents
     * @throws PluginOperationFailedException
     */
    void remove(PluginSession pluginSession, List<Document> documents) throws PluginOperationFailedException;

    /**
     * Create a new index schema
     * @param pluginSession
     * @param schema
     * @throws ConfigurationException
     * @throws PluginOperationFailedException
     */
    void createSchema(PluginSession pluginSession, IndexSchema schema)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Create new fields on existing index
     * @param pluginSession
     * @param schemaName The name of the index schema to create the field within
     * @param fieldList the list of fields to be created
     * @throws ConfigurationException
     * @throws PluginOperationFailedException
     */
    void createFields(PluginSession pluginSession, String schemaName, List<IndexField> fieldList)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Edit/modify existing field
     * @param pluginSession
     * @param schemaName The name of the index schema to edit field
     * @param fieldList the list of fields to be updated
     * @throws ConfigurationException
     * @throws PluginOperationFailedException
     */
    void editFields(PluginSession pluginSession, String schemaName, List<IndexField> fieldList)
        throws ConfigurationException, PluginOperationFailedException;

    /**
     * Delete existing schema
     *
     * @param pluginSession
     * @param schemaName The name of the index schema to delete.
     * @throws PluginOperationFailedException
     */
    void deleteSchema(PluginSession pluginSession, String schemaName) throws PluginOperationFailedException;

    /**
     * Delete existing field
     *
     * @param pluginSession
     * @param schemaName The name of the index schema to delete fields within.
     * @param fields The list of field names to delete.
     * @throws PluginOperationFailedException Throw an error if there is a problem deleting the field.
     */
    void deleteFields(PluginSession pluginSession, String schemaName, List<String> fields)
        throws PluginOperationFailedException;

    /**
     * Delete documents by query on an existing index schema.
     *
     * @param pluginSession The Plugin Session
     * @param searchQuery Query parameters to delete documents.
     * @throws PluginOperationFailedException Throw exception when a failure occurs.
     */
    void deleteByQuery(PluginSession pluginSession, QueryParameters searchQuery)
        throws PluginOperationFailedException;


    /**
     * Get all Field type names supported by the index schema.
     *
     * @param pluginSession
     * @param schemaName
     * @throws PluginOperationFailedException
     */
    List<IndexFieldType> getAllFieldTypes(PluginSession pluginSession, String schemaName) throws PluginOperationFailedException;

    /**
     * Gets the use cases selected for an index field
     * @param pluginSession
     * @param schemaName
     * @throws PluginOperationFailedException
     */
    IndexFieldOptions getIndexFieldUseCases(PluginSession pluginSession, String schemaName) throws PluginOperationFailedException;

    /**
     * Get all the facets results for the fields passed in
     *
     * @param pluginSession
     * @param schemaName
     * @param facetFieldList
     * @throws PluginOperationFailedException
     */
    List<FacetResult> getFacets(PluginSession pluginSession, String schemaName, List<String> facetFieldList)
        throws PluginOperationFailedException;

    /**
     * Get the names of all index schemas.
     *
     * @param pluginSession
     * @throws PluginOperationFailedException
     */
    List<String> getSchemaNames(PluginSession pluginSession) throws PluginOperationFailedException;

    /**
     * Gets the named index schema.
     * @param pluginSession
     * @param schemaname The name of the schema to retrieve.
     * @throws PluginOperationFailedException
     */
    IndexSchema getSchema(PluginSession pluginSession, String schemaname) throws PluginOperationFailedException;

    /**
     * Gets all index schemas.
     * @param pluginSession
     * @return List of schemas
     * @throws PluginOperationFailedException
     */
    List<IndexSchema> getAllSchemas(PluginSession pluginSession) throws PluginOperationFailedException;

    /**
     * The default name of the schema to query/index.
     * @param schemaName The name of the default schema.
     */
    void setDefaultSchemaName(String schemaName) throws ConfigurationException;

    /**
     * Gets the default schema.
     * @return The schema name of the default schema.
     */
    String getDefaultSchemaName();

    /**
     * Gets statistics related to indexing for the specified index.
     * @param pluginSession
     * @param schemaName The name of the schema to retrieve statistics for.
     * @return Statistics for the index.
     * @throws PluginOperationFailedException
     */
    List<IndexStatistic> getStatistics(PluginSession pluginSession, String schemaName) throws PluginOperationFailedException;

    /**
     * Gets the current state of the remote index.
     * @param pluginSession
     * @return The cluster state.
     * @throws PluginOperationFailedException
     */
    ClusterState getClusterState(PluginSession pluginSession) throws PluginOperationFailedException;

    @Override
    IndexPluginCategory getCategory();

    void addReplica(PluginSession pluginSession, String indexName, String shardId, String nodeName)
        throws PluginOperationFailedException;

    void deleteReplica(PluginSession pluginSession, String indexName, String shardId, String replicaName)
        throws PluginOperationFailedException;

    void forceMerge(PluginSession pluginSession, String indexName) throws PluginOperationFailedException;

    void updateReplicationFactor(PluginSession pluginSession, String indexName, int replicationFactor)
        throws PluginOperationFailedException;

    void updateClusterSettings(PluginSession pluginSession, Map<String, Object> clusterUpdates)
        throws PluginOperationFailedException;

    /**
     * Wait for an index to become healthy.
     * @param indexSchemaName The index name.
     * @param timeout The timeout in seconds to wait for the index info to be healthy.
     * @return True if the index became healthy within the timeout, false otherwise or if interrupted.
     * @throws PluginOperationFailedException Thrown if the cluster state cannot be retrieved.
     */
    default boolean waitForIndexToBeHealthy(String indexSchemaName, int timeout, PluginSession pluginSession)
        throws PluginOperationFailedException {
        for (int i = 0; i < timeout; ++i) {
            ClusterState clusterState = getClusterState(pluginSession);
            IndexClusterInfo index = clusterState.getIndex(indexSchemaName);
            if (null != index && index.getStatus() == IndexClusterInfo.IndexStatus.HEALTHY) {
                return true;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        return false;
    }

    /**
     * Plugins that do not implement an action processor by default should return null.
     *
     * @return The action processor to delegate document processing calls to.
     */
    default DocumentActionProcessor getActionProcessor() {
        return null;
    }
}
