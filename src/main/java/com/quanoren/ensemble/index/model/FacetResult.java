/*
 * The facet output for one field: the field name, a display name, and a list of term counts. It
 * can be made directly or through the nested Builder. The instance build() returns a Builder
 * filled from this result, so a changed copy can be made.
 */
package com.quanoren.ensemble.index.model;

import java.util.ArrayList;
import java.util.List;

public class FacetResult {
    private final String fieldName;
    private final String displayName;
    private final List<FacetTermCount> termCounts;

    public FacetResult(final String fieldName, final String displayName, final List<FacetTermCount> termCounts) {
        this.fieldName = fieldName;
        this.displayName = displayName;
        // The list is copied into a modifiable ArrayList, and a null list stays null.
        // getTermCounts returns this internal list itself, so changes made through it change this
        // result.
        this.termCounts = termCounts == null ? null : new ArrayList<FacetTermCount>(termCounts);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<FacetTermCount> getTermCounts() {
        return termCounts;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Despite its name, this returns a Builder filled from this result, not a new result.
     */
    public Builder build() {
        return new Builder(this);
    }

    public static class Builder {
        private String fieldName;
        private String displayName;
        private List<FacetTermCount> termCounts;

        private Builder() {
        }

        private Builder(FacetResult facetResult) {
            this.setFieldName(facetResult.getFieldName());
            this.setDisplayName(facetResult.getDisplayName());
            this.setTermCounts(facetResult.getTermCounts());
        }

        public Builder setFieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setTermCounts(List<FacetTermCount> termCounts) {
            this.termCounts = termCounts;
            return this;
        }

        /**
         * Goes through the public constructor, so the term-count list is copied again here.
         */
        public FacetResult build() {
            return new FacetResult(fieldName, displayName, termCounts);
        }
    }
}
