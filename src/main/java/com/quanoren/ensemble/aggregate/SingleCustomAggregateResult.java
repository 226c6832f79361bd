/*
 * Builds a CUSTOM result that holds at most one caller-supplied string.
 */
package com.quanoren.ensemble.aggregate;

public class SingleCustomAggregateResult extends AggregateResult {
    private SingleCustomAggregateResult(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder holding this result's value, which setString can then replace.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends AggregateResult.Builder<SingleCustomAggregateResult, Builder> {
        protected Builder() {
            super(AggregateResultType.CUSTOM);
        }

        protected Builder(SingleCustomAggregateResult aggregateResult) {
            super(aggregateResult);
        }

        /**
         * Replaces any earlier value with this one; null is ignored, so a builder never given a
         * value builds a result whose getFirstRawValue is null.
         */
        public Builder setString(String value) {
            if (value != null) {
                this.setRawValue(value);
            }

            return this.getThis();
        }

        @Override
        public SingleCustomAggregateResult build() {
            return new SingleCustomAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
