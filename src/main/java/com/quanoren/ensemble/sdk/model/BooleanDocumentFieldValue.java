/*
 * Holds one or more boolean metadata values as strings and converts them back on read. The Builder
 * turns each Boolean into its text form and stores it in the raw set kept by DocumentFieldValue,
 * and build freezes that set into an immutable instance. Reads go the other way. getFirstValue
 * converts with Boolean.valueOf, while getAllValues sends each string through DocumentFieldParser
 * and wraps any parse failure in IllegalArgumentException.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link DocumentFieldValue} implementation for {@link DocumentFieldType#BOOLEAN} type
 * fields. Use {@link #builder()} to create instances of this class.
 *
 */
public class BooleanDocumentFieldValue extends DocumentFieldValue<Boolean> {

    private BooleanDocumentFieldValue(Builder builder) {
        super(builder);
    }

    @Override
    public Boolean getFirstValue() throws IllegalArgumentException {
        // Boolean.valueOf does not fail: any text other than true in any case, such as yes, yields
        // false, unlike getAllValues, which goes through the parser.
        return (getFirstRawValue() == null) ? null : Boolean.valueOf(getFirstRawValue());
    }

    @Override
    public Set<Boolean> getAllValues() throws IllegalArgumentException {
        return fromStrings(getAllRawValues());
    }

    private static Set<String> toStrings(Set<Boolean> booleans) {
        Set<String> strings = new HashSet<>();
        booleans.stream().forEach(value -> strings.add(Boolean.toString(value)));

        return strings;
    }

    private static Set<Boolean> fromStrings(Set<String> strings)
            throws IllegalArgumentException {
        Set<Boolean> booleans = new HashSet<>();
        // Results go into a HashSet, so their order is not kept and equal parsed values collapse
        // into one.
        strings.stream().forEach(value -> booleans.add(fromString(value)));

        return booleans;
    }

    private static Boolean fromString(String value) throws IllegalArgumentException {
        try {
            return (Boolean) DocumentFieldParser.parse(DocumentFieldType.BOOLEAN, value);
        } catch (Exception e) {
            // Any parser failure, checked or not, surfaces as the unchecked
            // IllegalArgumentException declared by the getters.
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
            extends DocumentFieldValue.Builder<BooleanDocumentFieldValue, Builder> {

        protected Builder() {
            super(DocumentFieldType.BOOLEAN, new HashSet<>());
        }

        protected Builder(BooleanDocumentFieldValue documentFieldValue) {
            super(DocumentFieldType.BOOLEAN, documentFieldValue.getAllRawValues());
        }

        public Builder setBoolean(Boolean value) {
            // Replaces every earlier value with this one; a null Boolean throws because toString
            // is called on it.
            return setRawValue(value.toString());
        }

        public Builder setBooleans(Set<Boolean> values) {
            return setRawValues(BooleanDocumentFieldValue.toStrings(values));
        }

        public Builder addBoolean(Boolean value) {
            return addRawValue(value.toString());
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public BooleanDocumentFieldValue build() {
            return new BooleanDocumentFieldValue(this);
        }
    }
}
