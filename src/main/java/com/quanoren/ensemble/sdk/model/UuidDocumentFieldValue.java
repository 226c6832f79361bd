/*
 * Holds one or more UUID metadata values as strings and parses them back through
 * DocumentFieldParser on read, turning any failure into IllegalArgumentException.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * {@link DocumentFieldValue} implementation for {@link DocumentFieldType#UUID} type
 * fields. Use {@link #builder()} to create instances of this class.
 *
 */
public class UuidDocumentFieldValue extends DocumentFieldValue<UUID> {

    private UuidDocumentFieldValue(Builder builder) {
        super(builder);
    }

    @Override
    public UUID getFirstValue() throws IllegalArgumentException {
        return (getFirstRawValue() == null) ? null : fromString(getFirstRawValue());
    }

    @Override
    public Set<UUID> getAllValues() throws IllegalArgumentException {
        Set<UUID> uuids = new HashSet<>();
        getAllRawValues().stream().forEach(value -> uuids.add(fromString(value)));

        return uuids;
    }

    private static UUID fromString(String value) throws IllegalArgumentException {
        try {
            return (UUID) DocumentFieldParser.parse(DocumentFieldType.UUID, value);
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
            extends DocumentFieldValue.Builder<UuidDocumentFieldValue, Builder> {

        protected Builder() {
            super(DocumentFieldType.UUID, new HashSet<>());
        }

        protected Builder(UuidDocumentFieldValue documentFieldValue) {
            super(DocumentFieldType.UUID, documentFieldValue.getAllRawValues());
        }

        public Builder setUuid(UUID value) {
            return setRawValue(value.toString());
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public UuidDocumentFieldValue build() {
            return new UuidDocumentFieldValue(this);
        }
    }
}
