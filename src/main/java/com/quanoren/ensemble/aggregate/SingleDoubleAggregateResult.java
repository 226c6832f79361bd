/*
 * Builds a DOUBLE result that holds at most one double as its decimal string.
 */
package com.quanoren.ensemble.aggregate;

public class SingleDoubleAggregateResult extends AggregateResult {
    private SingleDoubleAggregateResult(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts a builder holding this result's value, which setDouble can then replace.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends AggregateResult.Builder<SingleDoubleAggregateResult, Builder> {
        protected Builder() {
            super(AggregateResultType.DOUBLE);
        }

        protected Builder(SingleDoubleAggregateResult aggregateResult) {
            super(aggregateResult);
        }

        /**
         * Replaces any earlier value; Double.toString turns 2.5 into "2.5" and 10000000.0 into
         * "1.0E7", and null is ignored, keeping the current value.
         */
        public Builder setDouble(Double value) {
            if (value != null) {
                this.setRawValue(value.toString());
            }

            return this.getThis();
        }

        @Override
        public SingleDoubleAggregateResult build() {
            return new SingleDoubleAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
