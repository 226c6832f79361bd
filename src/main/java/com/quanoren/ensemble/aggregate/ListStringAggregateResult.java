/*
 * Builds a LIST_STRING result from caller-supplied strings kept in the order given.
 */
package com.quanoren.ensemble.aggregate;

import java.util.List;

public class ListStringAggregateResult extends AggregateResult {
    private ListStringAggregateResult(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder holding this result's values, so more strings can be appended to form a new
     * result.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends AggregateResult.Builder<ListStringAggregateResult, Builder> {
        protected Builder() {
            super(AggregateResultType.LIST_STRING);
        }

        protected Builder(ListStringAggregateResult aggregateResult) {
            super(aggregateResult);
        }

        /**
         * Replaces all values; a null list keeps the current ones, while null elements become
         * empty strings.
         */
        public Builder setStrings(List<String> values) {
            if (values != null) {
                setRawValues(values);
            }

            return this.getThis();
        }

        /**
         * Appends one string; null is skipped rather than stored.
         */
        public Builder addString(String value) {
            if (value != null) {
                this.addRawValue(value);
            }

            return this.getThis();
        }

        @Override
        public ListStringAggregateResult build() {
            return new ListStringAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
