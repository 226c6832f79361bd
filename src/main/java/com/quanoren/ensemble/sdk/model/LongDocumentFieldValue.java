/*
 * Holds one or more long metadata values as strings and parses them back through
 * DocumentFieldParser on read, turning any failure into IllegalArgumentException.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link DocumentFieldValue} implementation for {@link DocumentFieldType#LONG} type
 * fields. Use {@link #builder()} to create instances of this class.
 *
 */
public class LongDocumentFieldValue extends DocumentFieldValue<Long> {

    private LongDocumentFieldValue(Builder builder) {
        super(builder);
    }

    @Override
    public Long getFirstValue() throws IllegalArgumentException {
        return (getFirstRawValue() == null) ? null : fromString(getFirstRawValue());
    }

    @Override
    public Set<Long> getAllValues() throws IllegalArgumentException {
        Set<Long> longs = new HashSet<>();
        getAllRawValues().stream().forEach(value -> longs.add(fromString(value)));

        return longs;
    }

    private static Long fromString(String value) throws IllegalArgumentException {
        try {
            return (Long) DocumentFieldParser.parse(DocumentFieldType.LONG, value);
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
            extends DocumentFieldValue.Builder<LongDocumentFieldValue, Builder> {

        protected Builder() {
            super(DocumentFieldType.LONG, new HashSet<>());
        }

        protected Builder(LongDocumentFieldValue documentFieldValue) {
            super(DocumentFieldType.LONG, documentFieldValue.getAllRawValues());
        }

        public Builder setLong(long value) {
            return setRawValue(Long.toString(value));
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LongDocumentFieldValue build() {
            return new LongDocumentFieldValue(this);
        }
    }
}
