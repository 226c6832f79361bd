/*
 * Builds a LIST_CUSTOM result whose values are caller-supplied strings kept in the order given.
 */
package com.quanoren.ensemble.aggregate;

import java.util.List;

public class ListCustomAggregateResult extends AggregateResult {
    private ListCustomAggregateResult(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder already holding this result's values, so more strings can be appended to
     * form a new result.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends AggregateResult.Builder<ListCustomAggregateResult, Builder> {
        protected Builder() {
            super(AggregateResultType.LIST_CUSTOM);
        }

        protected Builder(ListCustomAggregateResult aggregateResult) {
            super(aggregateResult);
        }

        /**
         * Replaces all values; a null list is ignored and keeps the current ones, while null
         * elements become empty strings.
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
        public ListCustomAggregateResult build() {
            return new ListCustomAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
