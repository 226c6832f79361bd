/*
 * Builds a LIST_DOCUMENT_FIELD result by serializing each DocumentField to a JSON string through
 * the supplied EnsembleGsonHelperCallback, so the stored values are JSON text in insertion order.
 * The builder needs that callback before any field is set or added.
 */
package com.quanoren.ensemble.aggregate;

import com.quanoren.ensemble.sdk.model.DocumentField;

import java.util.ArrayList;
import java.util.List;

public class ListDocumentFieldAggregateResult extends AggregateResult {
    private ListDocumentFieldAggregateResult(Builder builder) {
        super(builder);
    }

    /**
     * Serializes each field in list order; an empty list yields an empty list, which makes
     * setDocumentFields clear the builder.
     */
    private static List<String> toStrings(List<DocumentField> docFields, EnsembleGsonHelperCallback gsonHelperCallback) {
        List<String> strings = new ArrayList<>();
        docFields.stream().forEach(value -> {
            strings.add(gsonHelperCallback.toJson(value, DocumentField.class));
        });

        return strings;
    }

    public static Builder builder(EnsembleGsonHelperCallback gsonHelperCallback) {
        return new Builder(gsonHelperCallback);
    }

    /**
     * Starts a builder from this result's existing JSON strings and LIST_DOCUMENT_FIELD type.
     */
    public Builder copy(EnsembleGsonHelperCallback gsonHelperCallback) {
        return new Builder(this, gsonHelperCallback);
    }

    public static class Builder extends AggregateResult.Builder<ListDocumentFieldAggregateResult, Builder> {
        private EnsembleGsonHelperCallback callback;

        protected Builder(EnsembleGsonHelperCallback callback) {
            super(AggregateResultType.LIST_DOCUMENT_FIELD, new ArrayList<>());
            this.callback = callback;
        }

        protected Builder(ListDocumentFieldAggregateResult aggregateResult, EnsembleGsonHelperCallback callback) {
            super(aggregateResult);
            this.callback = callback;
        }

        /**
         * Replaces all values with the serialized fields; a null list keeps the current values.
         */
        public Builder setDocumentFields(List<DocumentField> values) {
            if (values != null) {
                setRawValues(toStrings(values, callback));
            }

            return this.getThis();
        }

        /**
         * Appends one field as JSON; null fields are skipped.
         */
        public Builder addDocumentField(DocumentField value) {
            if (value != null) {
                this.addRawValue(callback.toJson(value, DocumentField.class));
            }

            return this.getThis();
        }

        @Override
        public ListDocumentFieldAggregateResult build() {
            return new ListDocumentFieldAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
