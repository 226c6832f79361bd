/*
 * Builds a LIST_LONG result whose values are the decimal strings of the given longs, kept in
 * order.
 */
package com.quanoren.ensemble.aggregate;

import java.util.ArrayList;
import java.util.List;

public class ListLongAggregateResult extends AggregateResult  {
    private ListLongAggregateResult(Builder builder) {
        super(builder);
    }

    /**
     * Converts each long with Long.toString, so [42, -7] becomes ["42", "-7"].
     */
    private static List<String> toStrings(List<Long> longs) {
        List<String> strings = new ArrayList<>();
        longs.stream().forEach(value -> strings.add(Long.toString(value)));

        return strings;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder holding this result's values, so further longs append to them.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends AggregateResult.Builder<ListLongAggregateResult, Builder> {
        protected Builder() {
            super(AggregateResultType.LIST_LONG);
        }

        protected Builder(ListLongAggregateResult aggregateResult) {
            super(aggregateResult);
        }

        /**
         * Replaces all values; a null list keeps the current ones, and an empty list clears them.
         */
        public Builder setLongs(List<Long> values) {
            if (values != null) {
                setRawValues(toStrings(values));
            }

            return this.getThis();
        }

        /**
         * Appends one value; null is skipped.
         */
        public Builder addLong(Long value) {
            if (value != null) {
                this.addRawValue(value.toString());
            }

            return this.getThis();
        }

        @Override
        public ListLongAggregateResult build() {
            return new ListLongAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
