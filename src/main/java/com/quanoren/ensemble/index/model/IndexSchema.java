/*
 * A serializable schema: a name, field list, config path and shard count. It is built directly or
 * through Builder. copy() and builder(schema) both return a Builder filled from an existing
 * schema, so a changed schema can be made by changing only the setters that differ and calling
 * build().
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;
import java.util.List;

public class IndexSchema implements Serializable {
    /**
     * Fixed serial version, so serialized schemas stay readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -4493485080443672847l;
    private final String schemaName;
    private final List<IndexField> indexFields;
    private final String configPath;
    private final Integer shardCount;

    public IndexSchema(String schemaName,
                       List<IndexField> indexFields,
                       String configPath,
                       Integer shardCount) {
        this.schemaName = schemaName;
        this.configPath = configPath;
        this.shardCount = shardCount;
        // The field list is stored as given, with no copy, so it is shared with the caller and
        // with any builder made from this schema.
        this.indexFields = indexFields;
    }

    public String getName() {
        return schemaName;
    }

    public String getConfigPath() {
        return configPath;
    }

    public Integer getShardCount() {
        return shardCount;
    }

    public List<IndexField> getIndexFields() {
        return indexFields;
    }

    /**
     * Does the same as builder(this).
     */
    public IndexSchema.Builder copy() {
        return new IndexSchema.Builder(this);
    }

    public static IndexSchema.Builder builder() {
        return new IndexSchema.Builder();
    }

    public static IndexSchema.Builder builder(IndexSchema schema) {
        return new IndexSchema.Builder(schema);
    }

    public static class Builder {
        private String name;
        private List<IndexField> indexFields;
        private String configPath;
        private Integer shardCount;

        public Builder() {
        }

        /**
         * The copy shares the original field list, so changing that list through either schema
         * affects both.
         */
        public Builder(IndexSchema schema) {
            this.name = schema.getName();
            this.indexFields = schema.getIndexFields();
            this.configPath = schema.getConfigPath();
            this.shardCount = schema.getShardCount();
        }

        public IndexSchema.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public IndexSchema.Builder setIndexFields(List<IndexField> indexFields) {
            this.indexFields = indexFields;
            return this;
        }

        public IndexSchema.Builder setConfigPath(String configPath) {
            this.configPath = configPath;
            return this;
        }

        public IndexSchema.Builder setShardCount(Integer shardCount) {
            this.shardCount = shardCount;
            return this;
        }

        /**
         * Does no validation: the name, fields, path or shard count may be null.
         */
        public IndexSchema build() {
            return new IndexSchema(name, indexFields, configPath, shardCount);
        }
    }
}
