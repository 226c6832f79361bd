/*
 * Names the index features a plugin can declare. Each constant can be passed to
 * SupportedOperations.Builder.addFeature, because it implements Features.
 */
package com.quanoren.ensemble.index.plugins;

import com.quanoren.ensemble.index.model.Features;

/**
 * Features an index may support.
 */
public enum IndexFeatures implements Features {

    QUERY("Query"),
    INDEXING("Indexing"),
    INDEX_MANAGEMENT("Index management"),
    INDEX_RELOAD("Reload an index to apply new configuration settings"),
    SUGGEST("Autocomplete suggestions"),
    COPY_FIELDS("Copy fields"),
    DYNAMIC_FIELDS("Dynamic fields"),
    STATISTICS("Statistics"),
    CLUSTER_STATE("Cluster state"),
    SQL_QUERY("SQL query");


    private final String displayName;

    IndexFeatures(String displayName){
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        // Returns the constant name, such as SQL_QUERY, while getDisplayName returns the readable
        // text, such as "SQL query".
        return name();
    }

    @Override
    public String getDisplayName(){
        return displayName;
    }
}
