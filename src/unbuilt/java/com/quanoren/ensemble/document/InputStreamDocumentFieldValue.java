/*
 * Wraps an InputStream as a document field value of type STREAM, kept outside the raw-value set
 * that string-based values use. The builder sets the type and raw values and carries the stream,
 * build() hands it to the private constructor, and copy() starts a builder prefilled with this
 * value's raw values and stream.
 */
package com.quanoren.ensemble.document;

import com.quanoren.ensemble.sdk.model.DocumentFieldType;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class InputStreamDocumentFieldValue extends DocumentFieldValue<InputStream> {
    /**
     * Held apart from the raw values, so getAllRawValues does not include it.
     */
    private final InputStream stream;

    private InputStreamDocumentFieldValue(final Builder builder) {
        super(builder);
        this.stream = builder.stream;
    }

    /**
     * Returns the wrapped stream, which may be null.
     *
     * {@inheritDoc}
     */
    @Override
    public InputStream getFirstValue() throws IllegalArgumentException {
        return stream;
    }

    /**
     * Returns a set holding only the wrapped stream.
     *
     * {@inheritDoc}
     */
    @Override
    public Set<InputStream> getAllValues() throws IllegalArgumentException {
        // A HashSet accepts null, so a missing stream yields a set containing null rather than an
        // empty set.
        final Set<InputStream> streams = new HashSet<>();
        streams.add(stream);
        return streams;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public InputStreamDocumentFieldValue.Builder copy()
    {
        return new Builder(this);
    }

    public static class Builder extends DocumentFieldValue.Builder<InputStreamDocumentFieldValue, Builder> {
        private InputStream stream;

        /**
         * Starts with no raw values, so readers that count raw values see zero for a fresh stream
         * field.
         */
        protected Builder() { super(DocumentFieldType.STREAM, new HashSet<String>()); }

        protected Builder(final InputStreamDocumentFieldValue documentFieldValue)
        {
            // Raw values and the stream reference are carried over; the stream is shared with the
            // original, not reopened.
            super(DocumentFieldType.STREAM, documentFieldValue.getAllRawValues());
            this.stream = documentFieldValue.stream;
        }

        public Builder setStream(final InputStream stream)
        {
            this.stream = stream;
            return getThis();
        }

        @Override
        protected Builder getThis()
        {
            return this;
        }

        @Override
        public InputStreamDocumentFieldValue build() {
            return new InputStreamDocumentFieldValue(this);
        }

    }
}
