/*
 * Immutable description of a content property, holding a name, a type and an expression string,
 * and created only through its nested Builder. The builder either starts empty or copies an
 * existing property's three values, so a changed copy comes from builder(existing), then setters,
 * then build(). The constructor is protected and takes a Builder, which lets subclasses such as
 * ContentPropertyTest reuse the same field copying.
 */
package com.quanoren.ensemble.contentclass.model;

public class ContentProperty {

    private final String name;
    private final ContentPropertyType type;
    private final String expression;

    /**
     * Copies the builder's values at this moment, so later setter calls on the same builder do not
     * change this instance.
     */
    protected ContentProperty(Builder builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.expression = builder.expression;
    }

    public String getName() {
        return this.name;
    }

    public ContentPropertyType getType() {
        return this.type;
    }

    public String getExpression() {
        return this.expression;
    }

    public static Builder builder(ContentProperty contentProperty) {
        return new Builder(contentProperty);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters return this for chaining and validate nothing, so any value left unset stays null in
     * the built property.
     */
    public static class Builder {

        private String name;
        private ContentPropertyType type;
        private String expression;

        protected Builder() {

        }

        private String format;

        protected Builder(ContentProperty contentProperty) {
            this.name = contentProperty.name;
            this.type = contentProperty.type;
            this.expression = contentProperty.expression;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(ContentPropertyType type) {
            this.type = type;
            return this;
        }

        public Builder setExpression(String expression) {
            this.expression = expression;
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can produce several properties.
         */
        public ContentProperty build() {
            return new ContentProperty(this);
        }
    }
}
