package com.quanoren.ensemble.index.model;

/**
 * A suggestion result returned from an index.
 */
public class SuggestResponse {
    private final String queryString;

    public SuggestResponse(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }
}
