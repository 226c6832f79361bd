/*
 * A serializable facet request made through the nested Builder: a field name, optional minimum and
 * maximum counts, optional term filters and an optional prefix. The builder collects the values,
 * and build() makes the fixed request. The request's own build() goes the other way and returns a
 * Builder filled from this request, so a changed copy can be made. Count getters hide unset values
 * behind -1.
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacetRequest implements Serializable {
    private static final long serialVersionUID = 42l;
    private final String fieldName;
    private final Integer minCount;
    private final Integer maxCount;
    private final List<String> termFilters;
    private final String facetPrefix;

    private FacetRequest(FacetRequest.Builder builder) {
        this.fieldName = builder.fieldName;
        this.minCount = builder.minCount;
        this.maxCount = builder.maxCount;
        // The list is copied and made unmodifiable; a null list stays null rather than becoming
        // empty.
        this.termFilters = builder.termFilters == null ? null : Collections.unmodifiableList(new ArrayList<>(builder.termFilters));
        this.facetPrefix = builder.facetPrefix;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Integer getMinCount() {
        // An unset count comes back as -1, so this getter never returns null; for example, a
        // request built without setMinCount reports -1.
        return this.minCount == null ? -1 : this.minCount;
    }

    public Integer getMaxCount() {
        return this.maxCount == null ? -1 : this.maxCount;
    }

    public List<String> getTermFilters() {
        return termFilters;
    }

    public String getFacetPrefix() {
        return facetPrefix;
    }

    /**
     * Despite its name, this returns a Builder filled from this request, not a new request.
     */
    public FacetRequest.Builder build() {
        return new FacetRequest.Builder(this);
    }

    public static FacetRequest.Builder builder() {
        return new FacetRequest.Builder();
    }

    public static class Builder {
        private String fieldName;
        private Integer minCount;
        private Integer maxCount;
        private List<String> termFilters;
        private String facetPrefix;

        private Builder() {
        }

        /**
         * The builder is filled through the getters, so an unset min or max count is stored as -1.
         * A rebuilt request then holds -1 rather than null, and its getters report the same
         * values.
         */
        private Builder(FacetRequest facetRequest) {
            this.setFieldName(facetRequest.getFieldName());
            this.setMinCount(facetRequest.getMinCount());
            this.setMaxCount(facetRequest.getMaxCount());
            this.setTermFilters(facetRequest.getTermFilters());
            this.setFacetPrefix(facetRequest.getFacetPrefix());
        }

        public FacetRequest.Builder setFieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        public FacetRequest.Builder setMinCount(Integer minCount) {
            this.minCount = minCount;
            return this;
        }

        public FacetRequest.Builder setMaxCount(Integer maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * The list is kept by reference until build(), so changes the caller makes to it before
         * build() are still captured.
         */
        public FacetRequest.Builder setTermFilters(List<String> termFilters) {
            this.termFilters = termFilters;
            return this;
        }

        public FacetRequest.Builder setFacetPrefix(String facetPrefix) {
            this.facetPrefix = facetPrefix;
            return this;
        }

        public FacetRequest build() {
            return new FacetRequest(this);
        }
    }
}
