/*
 * Builds a LIST_DOUBLE result whose values are the decimal strings of the given doubles, kept in
 * order.
 */
package com.quanoren.ensemble.aggregate;

import java.util.ArrayList;
import java.util.List;

public class ListDoubleAggregateResult extends AggregateResult {
    private ListDoubleAggregateResult(Builder builder) {
        super(builder);
    }

    /**
     * Uses Double.toString, so 1.5 becomes "1.5", 3.0 becomes "3.0" and 10000000.0 becomes
     * "1.0E7".
     */
    private static List<String> toStrings(List<Double> doubles) {
        List<String> strings = new ArrayList<>();
        doubles.stream().forEach(value -> strings.add(Double.toString(value)));

        return strings;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder holding this result's values, so further doubles append to them.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends AggregateResult.Builder<ListDoubleAggregateResult, Builder> {
        protected Builder() {
            super(AggregateResultType.LIST_DOUBLE, new ArrayList<>());
        }

        protected Builder(ListDoubleAggregateResult aggregateResult) {
            super(aggregateResult);
        }

        /**
         * Replaces all values; a null list keeps the current ones.
         */
        public Builder setDoubles(List<Double> values) {
            if (values != null) {
                setRawValues(toStrings(values));
            }

            return this.getThis();
        }

        /**
         * Appends one value to the list rather than replacing it; null is skipped.
         */
        public Builder setDouble(Double value) {
            if (value != null) {
                this.addRawValue(value.toString());
            }

            return this.getThis();
        }

        @Override
        public ListDoubleAggregateResult build() {
            return new ListDoubleAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
