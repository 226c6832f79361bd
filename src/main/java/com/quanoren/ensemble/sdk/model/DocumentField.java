/*
 * Summary of one metadata field: its name, type label, raw values and a count of documents
 * carrying it. DocumentUtil.getFieldList creates one per metadata entry through the Builder. The
 * class is Serializable so lists of these can be passed on. The fields are final, but the values
 * set is stored as given, not copied. Equality and hashing use name, type and values and ignore
 * count, so the same field seen in different documents compares equal.
 */
package com.quanoren.ensemble.sdk.model;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

public class DocumentField implements Serializable {

    private static final long serialVersionUID = 42L;

    private final String name;
    private final String type;
    private final Set<String> values;
    private final Long count;

    private DocumentField(String name, String type, Set<String> values, Long count) {
        this.name = name;
        this.type = type;
        this.values = values;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Set<String> getValues() {
        return values;
    }

    public Long getCount() {
        return count;
    }

    @Override
    public String toString() {
        // The count is left out of the text, matching its absence from equality.
        StringBuilder sb = new StringBuilder();
        sb.append("DocumentField(")
                .append("name: ").append(name).append(" ")
                .append("type: ").append(type).append(" ")
                .append("values: ").append(values)
        ;
        return sb.toString();
    }

    /**
     * Creates a new instance of a {@link DocumentField.Builder} to create new instances
     * of this class.
     *
     * @return New instance of {@link DocumentField.Builder}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a new instance of a {@link DocumentField.Builder} populated with
     * the specified values.
     *
     * @param name Document field name.
     * @param type Document field type.
     * @param values Document field values.
     * @param count Document count having this field.
     * @return New instance of {@link DocumentField.Builder}.
     */
    public static Builder builder(String name, String type, Set<String> values, Long count) {
        return new Builder(name, type, values, count);
    }

    public static class Builder {

        private String name;
        private String type;
        private Set<String> values;
        private Long count;

        public Builder() {
        }

        /**
         * Unlike setName, this constructor stores the name as given, without normalizeFieldName,
         * so a name with spaces or punctuation keeps them.
         */
        public Builder(String name, String type, Set<String> values, Long count) {
            this.name = name;
            this.type = type;
            this.values = values;
            this.count = count;
        }

        public Builder setName(String name) {
            // Replaces punctuation and spaces with underscores but keeps a leading $, so my field
            // becomes my_field; null stays null.
            this.name = DocumentUtil.normalizeFieldName(name);

            return this;
        }

        public Builder setType(String type) {
            this.type = type;

            return this;
        }

        public Builder setValues(Set<String> values) {
            this.values = values;

            return this;
        }

        public Builder setCount(Long count) {
            this.count = count;

            return this;
        }

        /**
         * No field is required: any left unset stays null in the built instance.
         */
        public DocumentField build() {
            return new DocumentField(name, type, values, count);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent;
        // Objects.hash accepts nulls.
        return Objects.hash(getName(), getType(), getValues());
    }

    @Override
    public boolean equals(Object that) {
        //Check for reference equality.
        if (this == that) {
            return true;
        }

        if (that instanceof DocumentField) {
            DocumentField thatField = (DocumentField) that;

            // Objects.equals lets two fields whose type or values are null still match.
            return Objects.equals(getName(), thatField.getName()) &&
                    Objects.equals(getType(), thatField.getType()) &&
                    Objects.equals(getValues(), thatField.getValues());
        }

        return false;
    }
}
