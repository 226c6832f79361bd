package com.quanoren.ensemble.index.model;

import com.quanoren.ensemble.sdk.model.Document;

import java.util.Iterator;
import java.util.List;

/**
 * Interface for response objects from the Index server.
 */
public interface IndexerQueryResult {
    long getHitCount();
    List<FacetResult> getFacets();
    Iterator<Document> getDocuments();
    List<String> getHighlights(String key, String id);
    boolean isSuccess();
}
