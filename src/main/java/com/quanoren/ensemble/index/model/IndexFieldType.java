/*
 * Names a field type and the set of attributes it has, built through the nested Builder. The
 * builder hands the set over as is, without copying it.
 */
package com.quanoren.ensemble.index.model;

import java.util.Set;

public class IndexFieldType {
    private final String name;
    private final Set<IndexFieldAttribute> fieldAttributes;

    private IndexFieldType(IndexFieldType.Builder builder) {
        this.name = builder.name;
        // The set is shared by reference with the builder and the caller, so later changes to it
        // show in the built type.
        this.fieldAttributes = builder.fieldAttributes;
    }

    public String getName() {
        return name;
    }

    public Set<IndexFieldAttribute> getFieldAttributes() {
        return fieldAttributes;
    }

    public static IndexFieldType.Builder builder() {
        return new IndexFieldType.Builder();
    }

    /**
     * Has only the default constructor, so builders can be made directly as well as through
     * builder(); each build() makes a new type from the current values.
     */
    public static class Builder {
        private String name;
        private Set<IndexFieldAttribute> fieldAttributes;

        public IndexFieldType.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public IndexFieldType.Builder setFieldAttributes(Set<IndexFieldAttribute> fieldAttributes) {
            this.fieldAttributes = fieldAttributes;
            return this;
        }

        public IndexFieldType build() {
            return new IndexFieldType(this);
        }
    }
}
