package com.quanoren.ensemble.visualization;

import java.util.Map;

/**
 * Interface representing a query.
 *
 */
public interface Query {
    /**
     * Get the search index to use.
     *
     * @return The search index name.
     */
    public String getIndexName();

    /**
     * Get the query parameters.
     *
     * @return A map of the query parameters.
     */
    public Map<String, String> getQueryParameters();

    /**
     * Get the filter terms to apply to the query.
     *
     * @return A map of the filter parameters.
     */
    public Map<String, String> getFilterTerms();

    /**
     * Get the unit used by the query.
     *
     * @return The unit type string.
     */
    public String getUnitType();

    /**
     * Get the type of the query.
     *
     * @return The type of the query
     */
    public QueryType getQueryType();
}
