/*
 * Builds a LONG result that holds at most one long as its decimal string.
 */
package com.quanoren.ensemble.aggregate;

public class SingleLongAggregateResult extends AggregateResult {
    private SingleLongAggregateResult(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder holding this result's value, which setLong can then replace.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends AggregateResult.Builder<SingleLongAggregateResult, Builder> {
        protected Builder() {
            super(AggregateResultType.LONG);
        }

        protected Builder(SingleLongAggregateResult aggregateResult) {
            super(aggregateResult);
        }

        /**
         * Replaces any earlier value, so setLong(5L) then setLong(9L) leaves only "9"; null is
         * ignored and keeps the current value.
         */
        public Builder setLong(Long value) {
            if (value != null) {
                this.setRawValue(value.toString());
            }

            return this.getThis();
        }

        @Override
        public SingleLongAggregateResult build() {
            return new SingleLongAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
