/*
 * Lists the index features a plugin can declare, each with a readable label. getName returns the
 * constant's identifier, such as "INDEX_RELOAD", and getDisplayName returns its label, as the
 * Features interface requires.
 */
package com.quanoren.ensemble.index.plugins;

import com.quanoren.ensemble.index.model.Features;

public enum IndexFeatures implements Features {
    QUERY("Query features"),
    INDEXING("Indexing features"),
    INDEX_MANAGEMENT("Index management features"),
    INDEX_RELOAD("Reload an index to apply new configuration settings"),
    SUGGEST("Autocomplete Suggestions"),
    COPY_FIELDS("Copy Fields"),
    DYNAMIC_FIELDS("Dynamic Fields"),
    STATISTICS("Statistics"),
    CLUSTER_STATE("Cluster State");

    private final String displayName;

    IndexFeatures(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return this.name();
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }
}
