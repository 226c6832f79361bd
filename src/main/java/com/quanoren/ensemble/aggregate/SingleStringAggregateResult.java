/*
 * Builds a STRING result that holds at most one string.
 */
package com.quanoren.ensemble.aggregate;

public class SingleStringAggregateResult extends AggregateResult {
    private SingleStringAggregateResult(Builder builder) {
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

    public static class Builder extends AggregateResult.Builder<SingleStringAggregateResult, Builder> {
        protected Builder() {
            super(AggregateResultType.STRING);
        }

        protected Builder(SingleStringAggregateResult aggregateResult) {
            super(aggregateResult);
        }

        /**
         * Replaces any earlier value with this one; null is ignored, so an untouched builder
         * yields a result whose getFirstRawValue is null.
         */
        public Builder setString(String value) {
            if (value != null) {
                this.setRawValue(value);
            }

            return this.getThis();
        }

        @Override
        public SingleStringAggregateResult build() {
            return new SingleStringAggregateResult(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
