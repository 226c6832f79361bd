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

public interface IndexPlugin extends Plugin {

    /**
     * Start up the Plugin
     *
     * @param config Configuration settings
     * @param callback Plugin callback
     * @throws ConfigurationException if the configuration details are invalid
     *
     * @return IndexPlugin that has been started.
     */
    @Override
    IndexPlugin build(PluginConfig config, PluginCallback callback) throws ConfigurationException;

    /**
     * @return Get the supported operations
     */
    SupportedOperations getSupportedOperations();

    /**
     * Query the Plugin
     *
     * @param queryParameters Search parameters to use for the query
     * @param session Plugin session.
     * @return Result of executing the query
     * @throws PluginOperationFailedException if the plugin was unable to perform the query, or the query was unsuccessful.
     */
    IndexerQueryResult query(PluginSession session, QueryParameters queryParameters) throws PluginOperationFailedException;

    /**
     * Provides the autocomplete functionality for the passed query
     *
     * @param queryParameters Search parameters to use for the query
     * @param session Plugin session.
     * @return Suggestions to the passed in query
     * @throws PluginOperationFailedException if the suggestions could not be retrieved
     */
    List<SuggestResponse> suggest(PluginSession session, QueryParameters queryParameters) throws PluginOperationFailedException;

    /**
     * Index the given Document.
     *
     * @param session Plugin session.
     * @param doc Document to index.
     * @throws PluginOperationFailedException if the plugin was unable to index the input.
     */
    void index(PluginSession session, Document doc) throws PluginOperationFailedException;

    /**
     * Index the given Documents.
     *
     * @param session Plugin session.
     * @param docs Documents to index.
     * @throws PluginOperationFailedException if the plugin was unable to index the input.
     */
    void index(PluginSession session, List<Document> docs) throws PluginOperationFailedException;

    /**
     * Commit any pending updates.
     *
     * @param session Plugin session.
     * @throws PluginOperationFailedException if the plugin was unable to commit to index.
     */
    void commit(PluginSession session) throws PluginOperationFailedException;

    /**
     * Test the connection to the Plugin
     *
     * @param session Plugin session.
     * @throws PluginOperationFailedException if the test fails
     */
    void test(PluginSession session) throws PluginOperationFailedException;

    /**
     * Reload an index to apply new configuration settings
     *
     *
     * @param session Plugin Session
     * @param indexName the name of the index to be reloaded
     * @throws PluginOperationFailedException If the reload of the index fails
     */
    void reloadIndex(PluginSession session, String indexName) throws PluginOperationFailedException;

    /**
     * Remove the given Ensemble document from the index.
     *
     * @param session Plugin session.
     * @param doc The document to remove.
     * @throws PluginOperationFailedException if the specified document cannot be removed from the index.
     */
    void remove(PluginSession session, Document doc) throws PluginOperationFailedException;

    /**
     * Remove the collection of the given Ensemble document from the index.
     *
     * @param session Plugin session.
     * @param docs The documents to remove.
     * @throws PluginOperationFailedException if the specified documents cannot be removed from the index.
     */
    void remove(PluginSession session, List<Document> docs) throws PluginOperationFailedException;

    /**
     * Create a schema with the given name within a PluginSession
     *
     * @param session Plugin Session
     * @param indexSchema the index schema with list of fields associated
     * @throws ConfigurationException, PluginOperationFailedException
     */
    void createSchema(PluginSession session, IndexSchema indexSchema) throws ConfigurationException, PluginOperationFailedException;

    /**
     * Creates fields in a schema
     *
     * @param session Plugin Session
     * @param schemaName the name of the schema
     * @param indexFields the fields to be created in the schema
     * @throws ConfigurationException, PluginOperationFailedException
     */
    void createFields(PluginSession session, String schemaName, List<IndexField> indexFields) throws ConfigurationException, PluginOperationFailedException;

    /**
     * Edit/Modify fields in a schema
     *
     * @param session Plugin Session
     * @param schemaName the name of the schema
     * @param newFields the fields to be edited in the schema
     * @throws ConfigurationException, PluginOperationFailedException
     */
    void editFields(PluginSession session, String schemaName, List<IndexField> newFields) throws ConfigurationException, PluginOperationFailedException;

    /**
     * Delete a schema
     *
     * @param session Plugin Session
     * @param schemaName the name of the schema to be deleted
     * @throws PluginOperationFailedException if a schema deletion fails
     */
    void deleteSchema(PluginSession session, String schemaName) throws PluginOperationFailedException;

    /**
     * Delete the given fields from the schema
     *
     * @param session Plugin session
     * @param schemaName the name of the schema from which specified fields are to be deleted
     * @param fieldNames the name of the indexed fields to be removed from the given schema
     * @throws PluginOperationFailedException if a field deletion fails
     */
    void deleteFields(PluginSession session, String schemaName, List<String> fieldNames) throws PluginOperationFailedException;

    /**
     * Delete all documents that match the given query params
     *
     * @param session Plugin session
     * @param queryParams QueryParams used to limit deletion to those documents
     * @throws PluginOperationFailedException if deletion fails
     */
    void deleteByQuery(PluginSession session, QueryParameters queryParams) throws PluginOperationFailedException;

    /**
     * Get all the Field Types from the index
     *
     * @param session Plugin Session
     * @param schemaName the name of the schema
     * @return List<IndexFieldType> containing field types
     * @throws PluginOperationFailedException if the field type retrieval fails
     */
    List<IndexFieldType> getAllFieldTypes(PluginSession session, String schemaName) throws PluginOperationFailedException;

    /**
     * Get all the Field Use Cases supported by the given index
     * @param session Plugin Session
     * @param schemaName the name of the schema
     * @return IndexFieldOptions containing field use cases
     * @throws PluginOperationFailedException if the field use case retrieval fails
     */
    IndexFieldOptions getIndexFieldUseCases(PluginSession session, String schemaName) throws PluginOperationFailedException;

    /**
     * Get the facets (including counts) for the specified field(s)
     *
     * @param session Plugin session
     * @param schemaName the name of the schema
     * @param fieldNames List of the indexed fields for which we want the facets
     * @return List<FacetResult>
     * @throws PluginOperationFailedException if an index facet retrieval fails
     */
    List<FacetResult> getFacets(PluginSession session, String schemaName, List<String> fieldNames) throws PluginOperationFailedException;

    /**
     * Get the names of all schemas
     *
     * @param session Plugin session
     * @return List of the names of all schemas belonging to the underlying engine
     * @throws PluginOperationFailedException if a schema names retrieval fails
     */
    List<String> getSchemaNames(PluginSession session) throws PluginOperationFailedException;

    /**
     * Retrieve the schema object for a given schema
     *
     * @param session Plugin session
     * @param schemaName the name of the schema
     * @return IndexSchema object
     * @throws PluginOperationFailedException if a schema retrieval fails
     */
    IndexSchema getSchema(PluginSession session, String schemaName) throws PluginOperationFailedException;

    /**
     * Retrieve all schemas registered with the plugin
     *
     * @param session Plugin session
     * @return List<IndexSchema>
     * @throws PluginOperationFailedException if a schema retrieval fails
     */
    List<IndexSchema> getAllSchemas(PluginSession session) throws PluginOperationFailedException;

    /**
     * Get the index statistics
     *
     * @param session Plugin session
     * @param schemaName the name of the index
     * @return List of IndexStatistic
     * @throws PluginOperationFailedException if the statistics retrieval fails
     */
    List<IndexStatistic> getStatistics(PluginSession session, String schemaName) throws PluginOperationFailedException;

    /**
     * Get the cluster state
     *
     * @param session Plugin session
     * @return the cluster state
     * @throws PluginOperationFailedException if the cluster state retrieval fails
     */
    ClusterState getClusterState(PluginSession session) throws PluginOperationFailedException;

    /**
     * Get the category
     */
    @Override
    IndexPluginCategory getCategory();

    /**
     * Adds an additional replica of a shard
     *
     * @param session the plugin session
     * @param indexName the index name
     * @param shardName the shard name
     * @param nodeNameToExclude a node to exclude from the scheduling process
     */
    void addReplica(PluginSession session, String indexName, String shardName, String nodeNameToExclude) throws PluginOperationFailedException;

    /**
     * Removes a replica of a shard
     *
     * @param session the plugin session
     * @param indexName the index name
     * @param shardName the shard name
     * @param nodeName the node name
     */
    void deleteReplica(PluginSession session, String indexName, String shardName, String nodeName) throws PluginOperationFailedException;

    /**
     * Performs a force merge operation on the given index.
     * @param session the plugin session
     * @param indexName the index name
     */
    void forceMerge(PluginSession session, String indexName) throws PluginOperationFailedException;


    /**
     * Updates the replication factor on the Index
     * @param session the plugin session
     * @param indexName the index name
     * @param replicationFactor the replication factor
     */
    void updateReplicationFactor(PluginSession session, String indexName, int replicationFactor) throws PluginOperationFailedException;

    /**
     * Updates the cluster settings
     *
     * @param session the plugin session
     * @param settings the map with settings and their value
     */
    void updateClusterSettings(PluginSession session, Map<String, Object> settings) throws PluginOperationFailedException;

    /**
     * <p>
     *     Waits for the index to be healthy.
     * </p>
     *
     * @param indexName name of the index
     * @param timeout the timeout in seconds
     * @param session the plugin session
     * @return true if the index became healthy, false on timeout or interruption
     * @throws PluginOperationFailedException if the cluster state could not be retrieved
     */
    default boolean waitForIndexToBeHealthy(String indexName, int timeout, PluginSession session) throws PluginOperationFailedException {
        for (int i = 0; i < timeout; i++) {
            ClusterState clusterState = getClusterState(session);
            IndexClusterInfo indexInfo = clusterState.getIndex(indexName);
            if (indexInfo != null && indexInfo.getStatus() == IndexClusterInfo.IndexStatus.HEALTHY) {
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
     * Get the document action processor for this plugin.
     * @return document action processor.
     */
    default DocumentActionProcessor getActionProcessor() {
        return null;
    }
}
