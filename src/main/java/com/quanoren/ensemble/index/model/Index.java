/*
 * Immutable plugin component describing one index: its IndexType, schema, query settings and
 * visibility, on top of the plugin-level fields kept by PluginComponent. The is* predicates derive
 * capabilities purely from the IndexType, and changes are made by copying into a Builder, editing
 * and calling build(), which yields a new Index. resetUuid uses that copy path to produce a
 * duplicate under a fresh random UUID.
 */
package com.quanoren.ensemble.index.model;

import com.google.common.base.MoreObjects;
import com.quanoren.ensemble.config.ComponentType;
import com.quanoren.ensemble.config.Visibility;
import com.quanoren.ensemble.index.config.IndexType;
import com.quanoren.ensemble.plugin.PluginComponent;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Index component to store index information coming from the ensemble plugins.
 */
public class Index extends PluginComponent<Index> implements IndexFacade {
    private static final long serialVersionUID = 1374134639722105895L;
    private final IndexType indexType;
    private final IndexSchema indexSchema;
    private final List<QuerySettings> querySettings;
    private final Visibility visibility;

    /**
     * The parent constructor takes the plugin-level fields from the same builder before the
     * index-specific ones are copied.
     */
    private Index(Builder builder) {
        super(builder);
        this.indexType = builder.indexType;
        this.indexSchema = builder.indexSchema;
        this.querySettings = builder.querySettings;
        this.visibility = builder.visibility;
    }

    @Override
    public ComponentType getComponentType() { return ComponentType.INDEX; }
    public IndexType getIndexType() { return indexType; }
    public IndexSchema getIndexSchema() { return indexSchema; }
    public List<QuerySettings> getQuerySettings() {
        return querySettings;
    }
    public Visibility getVisibility() { return visibility; }

    /**
     * True for every IndexType except INTERNAL_SYSTEM, making it the exact opposite of isSystem; a
     * null indexType throws NullPointerException here and in the other predicates.
     */
    public boolean isQueryable() {
        return indexType.equals(IndexType.EXTERNAL_QUERY)
            || indexType.equals(IndexType.EXTERNAL_INDEXER)
            || indexType.equals(IndexType.EXTERNAL_INDEX_MANAGER)
            || indexType.equals(IndexType.INTERNAL_INDEX_MANAGER);
    }

    /**
     * Drops EXTERNAL_QUERY as well, so only the indexer and the two manager types can take
     * content.
     */
    public boolean isIndexable() {
        return indexType.equals(IndexType.EXTERNAL_INDEXER)
            || indexType.equals(IndexType.EXTERNAL_INDEX_MANAGER)
            || indexType.equals(IndexType.INTERNAL_INDEX_MANAGER);
    }

    /**
     * Only the two manager types, external or internal; every managed index is also indexable and
     * queryable.
     */
    public boolean isManaged() {
        return indexType.equals(IndexType.EXTERNAL_INDEX_MANAGER)
            || indexType.equals(IndexType.INTERNAL_INDEX_MANAGER);
    }

    /**
     * All three EXTERNAL_* types; false for INTERNAL_INDEX_MANAGER and INTERNAL_SYSTEM.
     */
    public boolean isExternal() {
        return indexType.equals(IndexType.EXTERNAL_QUERY)
            || indexType.equals(IndexType.EXTERNAL_INDEXER)
            || indexType.equals(IndexType.EXTERNAL_INDEX_MANAGER);
    }

    public boolean isSystem() { return indexType.equals(IndexType.INTERNAL_SYSTEM); }

    @Override
    public Index resetUuid() {
        // Copies every field into a new builder and overrides only the UUID, so this instance is
        // untouched and the copy shares the same schema and query-settings list objects.
        return Index.builder(this).setUuid(UUID.randomUUID()).build();
    }

    @Override
    public Set<UUID> containedComponents() {
        return Collections.emptySet();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("IndexType", indexType)
            .add("schemaName", indexSchema == null ? "<unknown>" : indexSchema.getName())
            .add("Plugin", getPluginName())
            .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Index template) {
        return new Builder(template);
    }

    @Override
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends PluginComponent.PluginBuilder<Index, Builder> {
        private IndexType indexType;
        private IndexSchema indexSchema;
        private List<QuerySettings> querySettings;
        private Visibility visibility;

        private Builder() { }

        /**
         * The parent builder copies the plugin-level fields first; the list and schema are taken
         * by reference, not duplicated.
         */
        private Builder(Index component) {
            super(component);
            setIndexType(component.getIndexType());
            setIndexSchema(component.getIndexSchema());
            setQuerySettings(component.getQuerySettings());
            setVisibility(component.getVisibility());
        }

        public Builder setIndexType(IndexType indexType) {
            this.indexType = indexType;
            // Comply with Builder inheritance.
            return getThis();
        }

        public Builder setIndexSchema(IndexSchema indexSchema) {
            this.indexSchema = indexSchema;
            return getThis();
        }

        public Builder setQuerySettings(List<QuerySettings> querySettings) {
            this.querySettings = querySettings;
            return getThis();
        }

        public Builder setVisibility(Visibility visibility) {
            this.visibility = visibility;
            return getThis();
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public Index build() {
            return new Index(this);
        }

    }
}
