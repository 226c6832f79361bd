/*
 * Wraps an open InputStream as a document field value of type STREAM, so DocumentInputStream can
 * keep opened streams in the same map as metadata values. Values are created through Builder,
 * which fixes the type to STREAM and hands the stream to the private constructor. copy() starts a
 * new Builder from an existing value's raw values and stream.
 */
package com.quanoren.ensemble.document;

import com.quanoren.ensemble.sdk.model.DocumentFieldType;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class InputStreamDocumentFieldValue extends DocumentFieldValue<InputStream> {
    private final InputStream stream;

    private InputStreamDocumentFieldValue(Builder builder) {
        super(builder);
        this.stream = builder.stream;
    }

    @Override
    public InputStream getFirstValue() throws IllegalArgumentException {
        return this.stream;
    }

    @Override
    public Set<InputStream> getAllValues() throws IllegalArgumentException {
        // Builds a new single-element set on each call, so changes to the returned set do not
        // affect this value.
        Set<InputStream> streams = new HashSet<InputStream>();
        streams.add(this.stream);
        return streams;
    }

    public static InputStreamDocumentFieldValue.Builder builder() {
        return new InputStreamDocumentFieldValue.Builder();
    }

    @Override
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends DocumentFieldValue.Builder<InputStreamDocumentFieldValue, Builder> {

        private InputStream stream;

        protected Builder() {
            // Starts with an empty raw value set because the stream is kept in its own field, not
            // among the raw values.
            super(DocumentFieldType.STREAM, new HashSet<>());
        }

        protected Builder(InputStreamDocumentFieldValue documentFieldValue) {
            super(DocumentFieldType.STREAM, documentFieldValue.getAllRawValues());
            this.stream = documentFieldValue.stream;
        }

        public Builder setStream(InputStream stream) {
            this.stream = stream;
            return getThis();
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public InputStreamDocumentFieldValue build() {
            return new InputStreamDocumentFieldValue(this);
        }
    }
}
