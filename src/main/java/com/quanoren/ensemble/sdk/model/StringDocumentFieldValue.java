/*
 * Holds one or more string metadata values. The strings are the raw values themselves, so no
 * conversion takes place in either direction.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link DocumentFieldValue} implementation for {@link DocumentFieldType#STRING} type
 * fields. Use {@link #builder()} to create instances of this class.
 *
 */
public class StringDocumentFieldValue extends DocumentFieldValue<String> {

    private StringDocumentFieldValue(Builder builder) {
        super(builder);
    }

    @Override
    public String getFirstValue() {
        return getFirstRawValue();
    }

    @Override
    public Set<String> getAllValues() {
        return getAllRawValues();
    }

    /**
     * Creates a new instance of a {@link Builder} to create new instances of this class.
     *
     * @return New instance of {@link Builder}.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder
            extends DocumentFieldValue.Builder<StringDocumentFieldValue, Builder> {

        protected Builder() {
            super(DocumentFieldType.STRING, new HashSet<>());
        }

        protected Builder(StringDocumentFieldValue documentFieldValue) {
            super(DocumentFieldType.STRING, documentFieldValue.getAllRawValues());
        }

        public Builder setString(String value) {
            return setRawValue(value);
        }

        public Builder setStrings(Set<String> values) {
            return setRawValues(values);
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public StringDocumentFieldValue build() {
            return new StringDocumentFieldValue(this);
        }
    }
}
