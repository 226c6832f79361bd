/*
 * Stores date metadata as strings and parses them back into Date objects on read. Builder setters
 * render each Date as its ISO-8601 instant (UTC, to the millisecond) and keep the text in the raw
 * set of DocumentFieldValue, which build freezes into an immutable instance. Both getters parse
 * through DocumentFieldParser with the DATE type and turn any failure into IllegalArgumentException.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link DocumentFieldValue} implementation for
 * {@link DocumentFieldType#DATE} type fields. Use
 * {@link #builder()} to create instances of this class.
 *
 */
public class DateDocumentFieldValue extends DocumentFieldValue<Date> {

    private DateDocumentFieldValue(Builder builder) {
        super(builder);
    }

    @Override
    public Date getFirstValue() throws IllegalArgumentException {
        // An empty field yields null rather than an exception; otherwise only the first stored
        // string is parsed.
        return (getFirstRawValue() == null) ? null : fromString(getFirstRawValue());
    }

    @Override
    public Set<Date> getAllValues() throws IllegalArgumentException {
        return fromStrings(getAllRawValues());
    }

    private static Set<String> toStrings(Set<Date> dates) {
        Set<String> strings = new HashSet<>();
        // Each Date is stored as its instant text, which keeps the milliseconds and names no time
        // zone, and the reading side hands that same text to DocumentFieldParser.
        dates.stream().forEach(value -> strings.add(value.toInstant().toString()));

        return strings;
    }

    private static Set<Date> fromStrings(Set<String> strings)
            throws IllegalArgumentException {
        Set<Date> dates = new HashSet<>();
        strings.stream().forEach(value -> dates.add(fromString(value)));

        return dates;
    }

    private static Date fromString(String value) {
        try {
            return (Date) DocumentFieldParser.parse(DocumentFieldType.DATE, value);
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
            extends DocumentFieldValue.Builder<DateDocumentFieldValue, Builder> {

        protected Builder() {
            super(DocumentFieldType.DATE, new HashSet<>());
        }

        protected Builder(DateDocumentFieldValue documentFieldValue) {
            super(DocumentFieldType.DATE, documentFieldValue.getAllRawValues());
        }

        public Builder setDate(Date date) {
            // Replaces any earlier dates; a null date throws since toInstant is called on it.
            return setRawValue(date.toInstant().toString());
        }

        public Builder setDates(Set<Date> dates) {
            return setRawValues(DateDocumentFieldValue.toStrings(dates));
        }

        /**
         * Adds to the existing values; a date whose text is already present is not stored twice.
         */
        public Builder addDate(Date date) {
            return addRawValue(date.toInstant().toString());
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public DateDocumentFieldValue build() {
            return new DateDocumentFieldValue(this);
        }
    }
}
