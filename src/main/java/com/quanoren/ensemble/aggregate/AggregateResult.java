/*
 * Holds an aggregate's outcome as a result type plus an ordered list of strings. Concrete results
 * subclass the builder, which turns typed input into strings through the protected add and set
 * methods. Build then hands the builder to this constructor. The getters report an empty list as
 * null.
 */
package com.quanoren.ensemble.aggregate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Base class for all Ensemble Aggregates. Any new aggregate result types need to extend this class.
 */
public abstract class AggregateResult {
    private final AggregateResultType resultType;
    private final List<String> values;

    protected AggregateResult(Builder<?, ?> builder) {
        this.resultType = builder.resultType;
        // Callers get a read-only view, so the list cannot be changed through getAllRawValues.
        this.values = Collections.unmodifiableList(new ArrayList<>(builder.values));
    }

    public AggregateResultType getResultType() {
        return resultType;
    }

    public String getFirstRawValue() {
        // Empty results give null rather than throwing; with values ["7"] this returns "7".
        return values.isEmpty() ? null : values.iterator().next();
    }

    public List<String> getAllRawValues() {
        return values.isEmpty() ? null : values;
    }

    @Override
    public String toString() {
        // Empty results print as an empty string rather than "null".
        List<String> allRawValues = getAllRawValues();
        if (allRawValues != null) {
            return getAllRawValues().toString();
        }

        return "";
    }

    @Override
    public int hashCode() {
        return Objects.hash(getResultType(), getAllRawValues());
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that instanceof AggregateResult) {
            AggregateResult thatResult = (AggregateResult) that;
            // Two empty results of the same type are equal, since both report null values.
            return Objects.equals(getResultType(), thatResult.getResultType())
                    && Objects.equals(getAllRawValues(), thatResult.getAllRawValues());
        } else {
            return false;
        }
    }

    private static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * B is the concrete builder type, so the chained setters return it through getThis and callers
     * keep access to subclass methods.
     */
    public static abstract class Builder<C extends AggregateResult, B extends Builder<C, B>> {
        private AggregateResultType resultType;
        private List<String> values;

        protected Builder(AggregateResultType resultType) {
            this(resultType, new ArrayList<>());
        }

        /**
         * Copying an empty result passes null, which the constructor below turns into a fresh
         * empty list.
         */
        protected Builder(C aggregateResult) {
            this(aggregateResult.getResultType(), aggregateResult.getAllRawValues());
        }

        protected Builder(AggregateResultType resultType, List<String> values) {
            this.resultType = resultType;
            // an empty result reports its values as null
            this.values = values == null ? new ArrayList<>() : new ArrayList<>(values);
        }

        protected abstract B getThis();

        protected B setResultType(AggregateResultType resultType) {
            this.resultType = resultType;
            return getThis();
        }

        /**
         * Discards the current values, then appends the new ones; a null list leaves the builder
         * empty.
         */
        protected B setRawValues(List<String> values) {
            this.values = new ArrayList<>();
            return addRawValues(values);
        }

        /**
         * Null is stored as an empty string, so raw values never hold null.
         */
        protected B addRawValue(String value) {
            this.values.add(nullToEmpty(value));
            return getThis();
        }

        protected B addRawValues(List<String> values) {
            if (values != null) {
                for (String value : values) {
                    this.values.add(nullToEmpty(value));
                }
            }

            return getThis();
        }

        /**
         * Replaces every current value with exactly one, as single-value results need.
         */
        protected B setRawValue(String value) {
            this.values = new ArrayList<>();
            this.values.add(nullToEmpty(value));
            return getThis();
        }

        public abstract C build();
    }
}
