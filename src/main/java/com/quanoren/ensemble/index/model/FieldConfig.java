/*
 * Immutable description of one metadata field's query behaviour: name, type, display name, sort,
 * filter and facet flags, and optional facet count bounds. Values are collected on the mutable
 * Builder and copied field by field into a new FieldConfig by build(), so later Builder changes do
 * not affect instances already built. The facet counts are nullable inside and read back with -1
 * standing for unset.
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;

/**
 * Class to store metadata field query configuration.
 * Used to create templates for field config in query UI.
 */
@SuppressWarnings("WeakerAccess")
public class FieldConfig implements Serializable {
    private static final long serialVersionUID = 42L;
    private final String name;
    private final String type;
    private final String displayName;
    private final boolean sortable;
    private final boolean facetable;
    private final boolean filterable;
    private final boolean defaultFilter;
    /**
     * Null when no bound was given; read through getFacetMinCount and getFacetMaxCount, which turn
     * null into -1.
     */
    private final Integer facetMinCount;
    private final Integer facetMaxCount;

    private FieldConfig(Builder builder)
    {
        this.name = builder.name;
        this.type = builder.type;
        this.displayName = builder.displayName;
        this.sortable = builder.sortable;
        this.filterable = builder.filterable;
        this.defaultFilter = builder.defaultFilter;
        this.facetable = builder.facetable;
        this.facetMinCount = builder.facetMinCount;
        this.facetMaxCount = builder.facetMaxCount;
    }

    public String getName() { return name; }
    public String getType() { return type; }
    public String getDisplayName() { return displayName; }
    public boolean getSortable() { return sortable; }
    public boolean getFacetable() { return facetable; }
    public boolean getFilterable() { return filterable; }
    public boolean getDefaultFilter() { return defaultFilter; }
    /**
     * Never returns null: an unset bound reads as -1 and a set one as its value, e.g.
     * setFacetMinCount(5) reads 5 while no call reads -1; an explicit -1 cannot be told apart from
     * unset.
     */
    public Integer getFacetMinCount() { return facetMinCount == null ? -1 : facetMinCount.intValue(); }
    public Integer getFacetMaxCount() { return facetMaxCount == null ? -1 : facetMaxCount.intValue(); }

    /**
     * Booleans start false and strings and counts start null, so any field not set is passed on
     * with those defaults; build may be called more than once, each call yielding a separate
     * FieldConfig from the current values.
     */
    public static class Builder {
        private String name;
        private String type;
        private String displayName;
        private boolean sortable;
        private boolean filterable;
        private boolean defaultFilter;
        private boolean facetable;
        private Integer facetMinCount;
        private Integer facetMaxCount;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setSortable(boolean sortable) {
            this.sortable = sortable;
            return this;
        }

        public Builder setFilterable(boolean filterable) {
            this.filterable = filterable;
            return this;
        }

        public Builder setDefaultFilter(boolean defaultFilter) {
            this.defaultFilter = defaultFilter;
            return this;
        }

        public Builder setFacetable(boolean facetable) {
            this.facetable = facetable;
            return this;
        }

        public Builder setFacetMinCount(Integer facetMinCount) {
            this.facetMinCount = facetMinCount;
            return this;
        }

        public Builder setFacetMaxCount(Integer facetMaxCount) {
            this.facetMaxCount = facetMaxCount;
            return this;
        }

        public FieldConfig build() {
            return new FieldConfig(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
