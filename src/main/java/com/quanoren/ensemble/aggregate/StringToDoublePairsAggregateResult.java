/*
 * Builds a STRING_TO_DOUBLE_PAIRS result by wrapping each key and double in a StringToDoublePair
 * and serializing it to JSON through the supplied EnsembleGsonHelperCallback. Each stored value is
 * one pair's JSON text, and the builder needs the callback before any pair is set or added.
 */
package com.quanoren.ensemble.aggregate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StringToDoublePairsAggregateResult extends AggregateResult {
    private StringToDoublePairsAggregateResult(Builder builder) {
        super(builder);
    }

    /**
     * Produces one JSON string per map entry, in the map's own iteration order; an empty map
     * yields an empty list, so setKeyValuePairs then clears the builder.
     */
    private static List<String> toStrings(Map<String, Double> keyValuePairs, EnsembleGsonHelperCallback callback) {
        List<String> strings = new ArrayList<>();
        keyValuePairs.forEach((k, v) -> {
            strings.add(callback.toJson(new StringToDoublePair(k, v), StringToDoublePair.class));
        });

        return strings;
    }

    public static Builder builder(EnsembleGsonHelperCallback callback) {
        return new StringToDoublePairsAggregateResult.Builder(callback);
    }

    public static class Builder extends AggregateResult.Builder<StringToDoublePairsAggregateResult, Builder> {
        private EnsembleGsonHelperCallback callback;

        protected Builder(EnsembleGsonHelperCallback callback) {
            super(AggregateResultType.STRING_TO_DOUBLE_PAIRS);
            this.callback = callback;
        }

        /**
         * Starts from an existing result's JSON values and type, with a callback for serializing
         * further pairs.
         */
        protected Builder(StringToDoublePairsAggregateResult aggregateResult, EnsembleGsonHelperCallback callback) {
            super(aggregateResult);
            this.callback = callback;
        }

        /**
         * Replaces all pairs; a null map keeps the current ones.
         */
        public Builder setKeyValuePairs(Map<String, Double> values) {
            if (values != null) {
                setRawValues(toStrings(values, callback));
            }

            return this.getThis();
        }

        /**
         * Appends one entry's pair as JSON; null entries are skipped.
         */
        public Builder addKeyValuePair(Map.Entry<String, Double> value) {
            if (value != null) {
                this.addRawValue(callback.toJson(new StringToDoublePair(value.getKey(), value.getValue()), StringToDoublePair.class));
            }

            return this.getThis();
        }

        @Override
        public StringToDoublePairsAggregateResult build() {
            return new StringToDoublePairsAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
