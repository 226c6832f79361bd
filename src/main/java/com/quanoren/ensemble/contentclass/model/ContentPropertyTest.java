/*
 * Pairs a content property definition with a value string, the result type of a content class
 * test. Its builder extends the property builder, so the name, type and expression setters are
 * inherited, and build() first builds a plain ContentProperty and then wraps it together with the
 * value.
 */
package com.quanoren.ensemble.contentclass.model;

public class ContentPropertyTest extends ContentProperty {

    private final String value;

    /**
     * Copies the given property's fields again through a fresh ContentProperty builder, because
     * the superclass constructor accepts only a Builder.
     */
    private ContentPropertyTest(ContentProperty contentProperty, String value) {
        super(ContentProperty.builder(contentProperty));
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public static ContentPropertyTest.Builder builder(ContentProperty contentProperty, String value) {
        return new ContentPropertyTest.Builder(contentProperty, value);
    }

    public static ContentPropertyTest.Builder builder() {
        return new ContentPropertyTest.Builder();
    }

    /**
     * Inherited setters are declared to return ContentProperty.Builder, so setValue must come
     * before them in a chain. build() still dispatches here at runtime, but the static type is
     * then ContentProperty.
     */
    public static class Builder extends ContentProperty.Builder {


        private String value;

        private Builder() {

        }

        private Builder(ContentProperty contentProperty, String value) {
            super(contentProperty);
            this.value = value;
        }

        public ContentPropertyTest.Builder setValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public ContentPropertyTest build() {
            return new ContentPropertyTest(super.build(), this.value);
        }
    }
}
