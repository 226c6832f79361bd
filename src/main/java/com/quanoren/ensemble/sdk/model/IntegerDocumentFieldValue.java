/*
 * Holds one or more integer metadata values as strings and parses them back through
 * DocumentFieldParser on read, turning any failure into IllegalArgumentException.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link DocumentFieldValue} implementation for {@link DocumentFieldType#INT} type
 * fields. Use {@link #builder()} to create instances of this class.
 *
 */
public class IntegerDocumentFieldValue extends DocumentFieldValue<Integer> {

    private IntegerDocumentFieldValue(Builder builder) {
        super(builder);
    }

    @Override
    public Integer getFirstValue() throws IllegalArgumentException {
        return (getFirstRawValue() == null) ? null : fromString(getFirstRawValue());
    }

    @Override
    public Set<Integer> getAllValues() throws IllegalArgumentException {
        Set<Integer> ints = new HashSet<>();
        getAllRawValues().stream().forEach(value -> ints.add(fromString(value)));

        return ints;
    }

    private static Integer fromString(String value) throws IllegalArgumentException {
        try {
            return (Integer) DocumentFieldParser.parse(DocumentFieldType.INT, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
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
            extends DocumentFieldValue.Builder<IntegerDocumentFieldValue, Builder> {

        protected Builder() {
            super(DocumentFieldType.INT, new HashSet<>());
        }

        protected Builder(IntegerDocumentFieldValue documentFieldValue) {
            super(DocumentFieldType.INT, documentFieldValue.getAllRawValues());
        }

        public Builder setInteger(int value) {
            return setRawValue(Integer.toString(value));
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public IntegerDocumentFieldValue build() {
            return new IntegerDocumentFieldValue(this);
        }
    }
}
