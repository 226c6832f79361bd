/*
 * A serializable description of one index field: its name, type, and a list of attributes.
 * Equality and hash code depend only on name and type. clearToPersist makes a copy whose
 * attributes each pass through IndexFieldAttribute.clearNonPersistedData.
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class IndexField implements Serializable {
    private static final long serialVersionUID = 42l;

    private final String name;
    private final String type;
    private final List<IndexFieldAttribute> fieldAttributes;

    public IndexField(String name, String type, List<IndexFieldAttribute> fieldAttributes) {
        this.name = name;
        this.type = type;
        // The list is stored as given, with no copy, so later changes to it show here.
        this.fieldAttributes = fieldAttributes;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<IndexFieldAttribute> getFieldAttributes() {
        return fieldAttributes;
    }

    /**
     * Two fields with the same name and type are equal even if their attributes differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof IndexField) {
            IndexField that = (IndexField) obj;
            return Objects.equals(this.name, that.name) &&
                    Objects.equals(this.type, that.type);
        }
        return false;
    }

    /**
     * When the attributes are null this returns null, not a copy of the field, so callers must
     * check the result before using it.
     */
    public IndexField clearToPersist() {
        if (fieldAttributes == null) {
            return null;
        }
        return new IndexField(
                this.name,
                this.type,
                this.fieldAttributes.stream()
                        .map(IndexFieldAttribute::clearNonPersistedData)
                        .collect(Collectors.toList())
        );
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
