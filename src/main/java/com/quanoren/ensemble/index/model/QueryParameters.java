/*
 * Holds the settings for one index query: query text, paging, schema and field, highlight, boost,
 * filter, sort and facet lists, named extra parameters and a list of fields to return. Instances
 * are made only through the nested Builder, because the constructor is private. The Builder
 * collects values through chained setters. build() passes the Builder to the constructor, which
 * copies each non-null list and map into a new ArrayList or HashMap, so later changes to the
 * Builder do not reach a built instance. A collection that was never set stays null.
 * builder(QueryParameters) starts a Builder from an existing instance, so a variant can be made
 * without changing the original.
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Query parameters for building an index query.
 */
public class QueryParameters implements Serializable {

    private static final long serialVersionUID = -2711093037703772701L;

    private final String queryString;
    private final boolean suggest;
    private final int offset;
    private final int rows;
    private final String schemaName;
    private final String searchField;
    private final List<HighlightField> highlightFields;
    private final List<BoostedField> boostedFields;
    private final List<FilterQuery> filterQueries;
    private final List<SortField> sortFields;
    private List<FacetRequest> facetRequests;
    private final Map<String, String> customParams;
    private final List<String> returnedFieldFilter;

    private QueryParameters(Builder localBuilder){
        // Each field is checked for null before copying because new ArrayList<>(null) throws
        // NullPointerException. An unset collection therefore stays null rather than empty, and
        // callers of the getters must allow for null.
        this.sortFields = localBuilder.sortFields == null ? null : new ArrayList<>(localBuilder.sortFields);
        this.facetRequests = localBuilder.facetRequests == null ? null : new ArrayList<>(localBuilder.facetRequests);
        this.searchField = localBuilder.searchField;
        this.queryString = localBuilder.queryString;
        this.schemaName = localBuilder.schemaName;
        this.suggest = localBuilder.suggest;
        this.offset = localBuilder.offset;
        this.rows = localBuilder.rows;
        this.highlightFields = localBuilder.highlightFields == null ? null : new ArrayList<>(localBuilder.highlightFields);
        this.boostedFields = localBuilder.boostedFields == null ? null : new ArrayList<>(localBuilder.boostedFields);
        this.filterQueries = localBuilder.filterQueries == null ? null : new ArrayList<>(localBuilder.filterQueries);
        this.customParams =  localBuilder.customParams == null ? null : new HashMap<>(localBuilder.customParams);
        this.returnedFieldFilter = localBuilder.returnedFieldFilter == null ? null : new ArrayList<>(localBuilder.returnedFieldFilter);
    }


    /**
     * Fields and order for sorting results.
     */
    public List<SortField> getSortFields() {
        // Returns the list held by this instance, not a copy, or null if no sort fields were set.
        return sortFields;
    }

    public List<FacetRequest> getFacetRequests() {
        return facetRequests;
    }

    /**
     * Search query string.
     */
    public String getQueryString() {
        return queryString;
    }

    /**
     * True to search for suggestions.
     */
    public boolean isSuggest() {
        return suggest;
    }

    /**
     * Offset to start returning matching results from.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Maximum number of results to return.
     */
    public int getRows() {
        return rows;
    }

    /**
     * Index schema to search.
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Index field to search.
     */
    public String getSearchField() {
        return searchField;
    }

    public List<HighlightField> getHighlightFields() {
        return highlightFields;
    }

    public List<BoostedField> getBoostedFields() {
        return boostedFields;
    }

    public List<FilterQuery> getFilterQueries() {
        return filterQueries;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public List<String> getReturnedFieldFilter() {
        return returnedFieldFilter;
    }

    /**
     * Returns the largest getMaxCount() among the facet requests, or 0 when there are none; for
     * example, max counts 10 and 25 give 25. The running maximum starts at -1, so if every max
     * count is below -1 the result is -1.
     */
    public int getFacetLimit() {
        if (null == this.facetRequests || this.facetRequests.isEmpty()) {
            return 0;
        }
        int limit = -1;
        for(FacetRequest f : this.facetRequests) {
            limit = Math.max(f.getMaxCount(), limit);
        }

        return limit;
    }

    /**
     * Copies the values of an existing instance into a new Builder. Changes made through that
     * Builder then produce a separate instance and leave the given one unchanged.
     */
    public static Builder builder(QueryParameters query){
        return new Builder(query);
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder {

        private List<SortField> sortFields;
        private List<FacetRequest> facetRequests;
        private String queryString;
        /**
         * If never set, suggest stays false and offset and rows stay 0, and build() passes these
         * defaults through unchanged.
         */
        private boolean suggest;
        private int offset;
        private int rows;
        private String schemaName;
        private String searchField;
        private List<HighlightField> highlightFields;
        private List<BoostedField> boostedFields;
        private List<FilterQuery> filterQueries;
        private Map<String, String> customParams;
        private List<String> returnedFieldFilter;

        private Builder() {
        }

        private Builder(QueryParameters queryParameters) {
            // The lists that are not copied here are shared with the source only until build()
            // copies them. The Builder never adds to these lists; it only replaces them, so the
            // source is not altered.
            this.facetRequests = queryParameters.facetRequests;
            // copied so that addSortField/addCustomParam do not alter the source parameters
            this.sortFields = queryParameters.sortFields == null ? null : new ArrayList<>(queryParameters.sortFields);
            this.searchField = queryParameters.searchField;
            this.queryString = queryParameters.queryString;
            this.schemaName = queryParameters.schemaName;
            this.suggest = queryParameters.suggest;
            this.offset = queryParameters.offset;
            this.rows = queryParameters.rows;
            this.highlightFields = queryParameters.highlightFields;
            this.boostedFields = queryParameters.boostedFields;
            this.filterQueries = queryParameters.filterQueries;
            this.customParams = queryParameters.customParams == null ? null : new HashMap<>(queryParameters.customParams);
            this.returnedFieldFilter = queryParameters.returnedFieldFilter;
        }


        public Builder setSortFields(List<SortField> sortFields) {
            // Copying the argument means a null list throws NullPointerException, and later
            // changes to the caller's list do not affect this Builder.
            this.sortFields = new ArrayList<>(sortFields);
            return this;
        }

        public Builder setFacetRequests(List<FacetRequest> facetRequests) {
            // Stores the reference without copying and accepts null; build() still copies a
            // non-null list.
            this.facetRequests = facetRequests;
            return this;
        }

        public Builder addSortField(SortField sortField) {
            // Creates the list on first use, so this works whether or not setSortFields was
            // called. Entries keep their call order, and duplicates are kept.
            if (this.sortFields == null) {
                this.sortFields = new ArrayList<>();
            }

            this.sortFields.add(sortField);
            return this;
        }

        public Builder setSearchField(String searchField) {
            this.searchField = searchField;
            return this;
        }

        public Builder setSuggest(boolean suggest) {
            this.suggest = suggest;
            return this;
        }

        public Builder setQueryString(String queryString) {
            this.queryString = queryString;
            return this;
        }

        public Builder setSchemaName(String schemaName) {
            this.schemaName = schemaName;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setRows(int rows) {
            this.rows = rows;
            return this;
        }

        public Builder setHighlightFields(List<HighlightField> highlightFields) {
            // Copies the list the same way as setSortFields, so a null argument throws
            // NullPointerException.
            this.highlightFields = new ArrayList<>(highlightFields);
            return this;
        }

        public Builder setBoostedFields(List<BoostedField> boostedFields) {
            this.boostedFields = new ArrayList<>(boostedFields);
            return this;
        }

        public Builder setFilterQueries(List<FilterQuery> filterQueries) {
            this.filterQueries = new ArrayList<>(filterQueries);
            return this;
        }

        public Builder setCustomParams(Map<String, String> customParams) {
            // Replaces any parameters added earlier; later addCustomParam calls add to this copy.
            this.customParams = new HashMap<>(customParams);
            return this;
        }

        public Builder addCustomParam(String name, String value) {
            // Creates the map on first use. Putting a name that is already present replaces its
            // value; for example, adding a=1 and then a=2 leaves only a=2.
            if (this.customParams == null) {
                this.customParams = new HashMap<>();
            }

            this.customParams.put(name, value);
            return this;
        }

        public Builder setReturnedFieldFilter(List<String> returnedFieldFilter) {
            // Stores the reference without copying and accepts null, as setFacetRequests does.
            this.returnedFieldFilter = returnedFieldFilter;
            return this;
        }

        public QueryParameters build(){
            // Each call creates a new, independent instance, so one Builder can produce several
            // queries.
            return new QueryParameters(this);
        }
    }
}
