/*
 * One page of change results: the documents, the token to pass to the next getChanges call, and
 * whether more pages remain.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.List;

/**
 * Returned from {@link com.quanoren.ensemble.sdk.connector.ConnectorPlugin#getChanges(PluginSession, String)}.
 * The event token is used in the next invocation of getChanges.
 */
public interface DocumentPagedResults {

    List<Document> getDocuments();

    String getEventToken();

    boolean hasMore();
}
