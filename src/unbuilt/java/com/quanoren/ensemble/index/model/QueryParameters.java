/*
 * Carries the parameters of one search request: query string, search field, schema name, paging,
 * sorting, facets, highlighting, boosts, filter queries and extra key-value parameters, in a
 * serializable object built through the nested Builder. The private constructor copies each
 * non-null list and the map, so changes made through the builder after build() do not reach the
 * instance, though the getters hand out those copies directly. builder(QueryParameters) seeds a
 * Builder from an existing instance to derive a modified request, and getFacetLimit reduces the
 * facet requests to a single limit.
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryParameters implements Serializable {

  private static final long serialVersionUID = -2711093037703772701L;

  private final List<SortField> sortFields;
  private List<FacetRequest> facetRequests;
  private final String searchField;
  private final String queryString;
  private final String schemaName;
  private final boolean suggest;
  private final int offset;
  private final int rows;
  private final List<HighlightField> highlightFields;
  private final List<BoostedField> boostedFields;
  private final List<FilterQuery> filterQueries;
  private final Map<String, String> customParams;

  private QueryParameters(Builder builder) {
    // Null lists stay null instead of becoming empty, so every list getter and getCustomParams may
    // return null.
    this.sortFields = (builder.sortFields == null) ? null : new ArrayList<>(builder.sortFields);
    this.facetRequests = (builder.facetRequests == null) ? null : new ArrayList<>(builder.facetRequests);
    this.searchField = builder.searchField;
    this.queryString = builder.queryString;
    this.schemaName = builder.schemaName;
    this.suggest = builder.suggest;
    this.offset = builder.offset;
    this.rows = builder.rows;
    this.highlightFields = (builder.highlightFields == null) ? null : new ArrayList<>(builder.highlightFields);
    this.boostedFields = (builder.boostedFields == null) ? null : new ArrayList<>(builder.boostedFields);
    this.filterQueries = (builder.filterQueries == null) ? null : new ArrayList<>(builder.filterQueries);
    this.customParams = (builder.customParams == null) ? null : new HashMap<>(builder.customParams);
  }

  public List<SortField> getSortFields() {
    return sortFields;
  }

  public List<FacetRequest> getFacetRequests() {
    return facetRequests;
  }

  public String getQueryString() {
    return queryString;
  }

  public boolean isSuggest() {
    return suggest;
  }

  public int getOffset() {
    return offset;
  }

  public int getRows() {
    return rows;
  }

  public String getSchemaName() {
    return schemaName;
  }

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

  /**
   * Returns 0 when facet requests are null or empty; otherwise the largest max count, never below
   * -1. For max counts 10 and 25 the result is 25; if every max count is below -1, such as -5, the
   * starting value -1 is returned.
   */
  public int getFacetLimit() {
    int facetLimit = 0;
    if (facetRequests != null && !facetRequests.isEmpty()) {
      facetLimit = -1;
      for (FacetRequest facetRequest : facetRequests) {
        facetLimit = Math.max(facetRequest.getMaxCount(), facetLimit);
      }
    }
    return facetLimit;
  }

  public static Builder builder(QueryParameters queryParameters) {
    return new Builder(queryParameters);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private List<SortField> sortFields;
    private List<FacetRequest> facetRequests;
    private String searchField;
    private String queryString;
    private String schemaName;
    private boolean suggest;
    private int offset;
    private int rows;
    private List<HighlightField> highlightFields;
    private List<BoostedField> boostedFields;
    private List<FilterQuery> filterQueries;
    private Map<String, String> customParams;

    private Builder() {
    }

    /**
     * Sort fields and custom params are copied here, so addSortField and addCustomParam on this
     * builder leave the source instance unchanged; the other lists are taken as they are and
     * copied only when build() runs.
     */
    private Builder(QueryParameters queryParameters) {
      this.facetRequests = queryParameters.facetRequests;
      this.sortFields = (queryParameters.sortFields == null) ? null : new ArrayList<>(queryParameters.sortFields);
      this.searchField = queryParameters.searchField;
      this.queryString = queryParameters.queryString;
      this.schemaName = queryParameters.schemaName;
      this.suggest = queryParameters.suggest;
      this.offset = queryParameters.offset;
      this.rows = queryParameters.rows;
      this.highlightFields = queryParameters.highlightFields;
      this.boostedFields = queryParameters.boostedFields;
      this.filterQueries = queryParameters.filterQueries;
      this.customParams = (queryParameters.customParams == null) ? null : new HashMap<>(queryParameters.customParams);
    }

    public Builder setSortFields(List<SortField> sortFields) {
      // The given list must not be null, since ArrayList's copy constructor throws
      // NullPointerException on null; the same holds for the highlight, boosted, filter and
      // custom-param setters below.
      this.sortFields = new ArrayList<>(sortFields);
      return this;
    }

    public Builder setFacetRequests(List<FacetRequest> facetRequests) {
      // Unlike the other list setters this keeps the caller's list itself and accepts null; the
      // copy is made only when build() runs.
      this.facetRequests = facetRequests;
      return this;
    }

    public Builder addSortField(SortField sortField) {
      // The list is created on first use, and after setSortFields further sort fields are appended
      // to that copy.
      if (sortFields == null) {
        sortFields = new ArrayList<>();
      }
      sortFields.add(sortField);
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
      this.customParams = new HashMap<>(customParams);
      return this;
    }

    public Builder addCustomParam(String key, String value) {
      // The map is created on first use; putting an existing key replaces its value.
      if (customParams == null) {
        customParams = new HashMap<>();
      }
      customParams.put(key, value);
      return this;
    }

    /**
     * Each call snapshots the current builder state, so one builder can produce several
     * independent instances.
     */
    public QueryParameters build() {
      return new QueryParameters(this);
    }
  }
}
