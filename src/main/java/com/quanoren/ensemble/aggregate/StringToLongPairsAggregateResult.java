/*
 * Builds a STRING_TO_LONG_PAIRS result by wrapping each key and long in a StringToLongPair and
 * serializing it to JSON through the supplied EnsembleGsonHelperCallback. Each stored value is one
 * pair's JSON text, and the builder needs the callback before any pair is set or added.
 */
package com.quanoren.ensemble.aggregate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StringToLongPairsAggregateResult extends AggregateResult {
    private StringToLongPairsAggregateResult(Builder builder) {
        super(builder);
    }

    /**
     * Produces one JSON string per map entry, in the map's own iteration order; an empty map
     * yields an empty list, so setKeyValuePairs then clears the builder.
     */
    private static List<String> toStrings(Map<String, Long> keyValuePairs, EnsembleGsonHelperCallback callback) {
        List<String> strings = new ArrayList<>();
        keyValuePairs.forEach((k, v) -> {
            strings.add(callback.toJson(new StringToLongPair(k, v), StringToLongPair.class));
        });

        return strings;
    }

    public static Builder builder(EnsembleGsonHelperCallback callback) {
        return new StringToLongPairsAggregateResult.Builder(callback);
    }

    public static class Builder extends AggregateResult.Builder<StringToLongPairsAggregateResult, Builder> {
        private EnsembleGsonHelperCallback callback;

        protected Builder(EnsembleGsonHelperCallback callback) {
            super(AggregateResultType.STRING_TO_LONG_PAIRS);
            this.callback = callback;
        }

        /**
         * Starts from an existing result's JSON values and type, with a callback for serializing
         * further pairs.
         */
        protected Builder(StringToLongPairsAggregateResult aggregateResult, EnsembleGsonHelperCallback callback) {
            super(aggregateResult);
            this.callback = callback;
        }

        /**
         * Replaces all pairs; a null map keeps the current ones.
         */
        public Builder setKeyValuePairs(Map<String, Long> values) {
            if (values != null) {
                setRawValues(toStrings(values, callback));
            }

            return this.getThis();
        }

        /**
         * Appends one entry's pair as JSON; null entries are skipped.
         */
        public Builder addKeyValuePair(Map.Entry<String, Long> value) {
            if (value != null) {
                this.addRawValue(callback.toJson(new StringToLongPair(value.getKey(), value.getValue()), StringToLongPair.class));
            }

            return this.getThis();
        }

        @Override
        public StringToLongPairsAggregateResult build() {
            return new StringToLongPairsAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
