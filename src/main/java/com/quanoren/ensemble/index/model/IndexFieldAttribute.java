package com.quanoren.ensemble.index.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * An attribute of an index field. The name and value are persisted with the field; the title and
 * description only describe the attribute to a user.
 */
public class IndexFieldAttribute implements Serializable {
    private static final long serialVersionUID = 42l;

    private final String name;
    private final String value;
    private final String title;
    private final String description;

    public IndexFieldAttribute(String name, String value, String title, String description) {
        this.name = name;
        this.value = value;
        this.title = title;
        this.description = description;
    }

    /**
     * @return a copy of this attribute holding only the data that is persisted
     */
    public IndexFieldAttribute clearNonPersistedData() {
        return new IndexFieldAttribute(name, value, null, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof IndexFieldAttribute) {
            IndexFieldAttribute that = (IndexFieldAttribute) obj;
            return Objects.equals(this.name, that.name) &&
                    Objects.equals(this.value, that.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
