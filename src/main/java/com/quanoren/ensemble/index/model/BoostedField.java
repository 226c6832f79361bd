/*
 * An immutable, serializable value holding a field name, a numeric boost weight and a token
 * string, created only through the nested Builder because the constructor is private. builder()
 * starts from an empty builder. builder(original) starts from a copy of an existing value, so a
 * variant can be made by changing a few setters and calling build().
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;

public class BoostedField implements Serializable{
    private static final long serialVersionUID = 42l;

    private final String field;
    private final double boost;
    private final String token;

    private BoostedField(String field, double boost, String token) {
        this.field = field;
        this.boost = boost;
        this.token = token;
    }

    public String getField() {
        return field;
    }

    public double getBoost() {
        return boost;
    }

    public String getToken() {
        return token;
    }

    public static BoostedField.Builder builder() {
        return new BoostedField.Builder();
    }

    /**
     * An instance method, not static: it needs some BoostedField to call on, but it copies the
     * argument, not the receiver.
     */
    public BoostedField.Builder builder(BoostedField original) {
        return new BoostedField.Builder(original);
    }

    public static class Builder {
        private String field;
        /**
         * Stays 0.0 if setBoost is never called; field and token stay null.
         */
        private double boost;
        private String token;

        private Builder() {
        }

        private Builder(BoostedField original) {
            this.field = original.getField();
            this.boost = original.getBoost();
            this.token = original.getToken();
        }

        public BoostedField.Builder setField(String field) {
            this.field = field;
            return this;
        }

        public BoostedField.Builder setBoost(double boost) {
            this.boost = boost;
            return this;
        }

        public BoostedField.Builder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Does no validation, so a value with a null field or token can be built.
         */
        public BoostedField build() {
            return new BoostedField(field, boost, token);
        }
    }
}
