/*
 * Serializable description of one index field: name, type and a list of attributes, with equality
 * defined by name and type alone.
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class IndexField implements Serializable {
    private static final long serialVersionUID = 42L;

    /**
     * Field name
     */
    private final String name;

    /**
     * Field type
     */
    private final String type;

    /**
     * Field attributes
     */
    private final List<IndexFieldAttribute> fieldAttributes;

    /**
     * The attribute list is stored as given, not copied.
     */
    public IndexField(String name, String type, List<IndexFieldAttribute> fieldAttributes) {
        this.name = name;
        this.type = type;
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
     * Attributes are ignored: two fields named "title" of type "text" are equal even with
     * different attribute lists; a null name or type matches only another null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof IndexField) {
            IndexField that = (IndexField) obj;
            return Objects.equals(this.name, that.name)
                   && Objects.equals(this.type, that.type);
        }
        return false;
    }

    /**
     * Hashes the same two members equals compares, so equal fields always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
