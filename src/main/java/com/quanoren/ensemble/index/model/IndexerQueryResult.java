/*
 * The result of running an index query: the total hit count, facet results, an iterator over the
 * matched documents, highlight snippets for a document and field, extra query information, and a
 * success flag.
 */
package com.quanoren.ensemble.index.model;

import com.quanoren.ensemble.sdk.model.Document;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface IndexerQueryResult {

    public long getHitCount();

    public List<FacetResult> getFacets();

    public Iterator<Document> getDocuments();

    public List<String> getHighlights(String key, String fieldName);

    /**
     * Implementations that do not override this report no extra information, returning an empty
     * immutable map.
     */
    default Map<String, String> getQueryInfo() {
        return Collections.emptyMap();
    }

    public boolean isSuccess();
}
