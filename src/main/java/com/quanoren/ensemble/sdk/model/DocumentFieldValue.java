/*
 * Base of the typed metadata values. Every value is kept as a string in an insertion-ordered set,
 * and subclasses convert those strings to their Java type on read. A concrete Builder collects
 * strings through setRawValue, addRawValue and their set forms, which replace null with an empty
 * string and drop duplicates. build then hands the builder to the constructor, which wraps the set
 * as unmodifiable, and copy goes the other way by seeding a new builder from an instance's raw
 * values. Equality and hashing depend only on type and raw strings, never on parsed values.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Document metadata is stored as a map of metadata field (key) names and
 * corresponding values associated with each metadata field.
 *
 * <p>Each metadata value has an associated type. This class is used as a
 * generic container for values and their types.
 *
 * <p>Each instance of this class only has a single type, but may contain any
 * number of values.
 *
 * <p>Use the type specific builders to create instances of this class.
 *
 *
 * @param <T> Java type of values.
 */
public abstract class DocumentFieldValue<T> {

    /**
     * The type of values.
     */
    private final DocumentFieldType type;

    /**
     * The set of raw values.
     */
    private final Set<String> values;

    /**
     * Creates a new instance by copying values from a builder.
     *
     * @param builder The builder to copy.
     */
    protected DocumentFieldValue(Builder<?, ?> builder) {
        // The type comes from the builder, normally the one the subclass passes in its Builder
        // constructor.
        this.type = builder.type;
        // Wrapping makes the stored set read-only to anyone holding it through the getters.
        this.values = Collections.unmodifiableSet(new LinkedHashSet<>(builder.values));
    }

    /**
     * Gets the type of values.
     *
     * @return The type of values.
     */
    public DocumentFieldType getType() {
        return type;
    }

    /**
     * Returns true if there are more than one associated parameter for this field.
     * @return
     */
    public boolean isMultiValued() {
        // An empty or single-valued field is not multi-valued; enforceRequiredFields relies on
        // this to reject fields with two or more values.
        return values.size() > 1;
    }

    /**
     * Gets the first typed value or null if there are none.
     *
     * @return The first typed value or null if there are none.
     * @throws IllegalArgumentException If the first value can't be converted
     *                                  to the target type.
     */
    public abstract T getFirstValue() throws IllegalArgumentException;

    /**
     * Gets all typed values.
     *
     * @return All typed values.
     * @throws IllegalArgumentException If any values can't be converted to the
     *                                  target type.
     */
    public abstract Set<T> getAllValues() throws IllegalArgumentException;

    /**
     * Gets the first raw value or null if there are none.
     *
     * @return The first raw value or null if there are none.
     */
    public String getFirstRawValue() {
        // Order follows insertion because builders store a LinkedHashSet, so first means the
        // earliest value added: addRawValue("a") then addRawValue("b") gives a.
        return values.isEmpty() ? null : values.iterator().next();
    }

    /**
     * Gets all raw values or null if there are none.
     *
     * @return All raw values or null if there are none.
     */
    public Set<String> getAllRawValues() {
        // Returns the stored read-only set, or null rather than an empty set, so callers must
        // check for null before iterating.
        return values.isEmpty() ? null : values;
    }

    /**
     * Gets all raw values or null if there are none with each field value truncated
     * to fit within maxLength
     *
     * @return All raw values or null if there are none.
     */
    public Set<String> getAllRawValuesTruncated(int maxLength) {
        if (values.isEmpty()) {
            return null;
        }

        // A LinkedHashSet keeps the original order; two values that become equal after truncation
        // merge, as with abcdef and abcxyz at maxLength 3.
        Set<String> truncatedValues = new LinkedHashSet<>();
        for (String value : values) {
            // Only values longer than maxLength are cut, with ... added after the kept part, so at
            // maxLength 3 abcdef becomes abc... (6 characters) while abc stays as is. maxLength
            // must not be negative, since substring would then throw; DocumentUtil only passes
            // positive values.
            if (value != null && value.length() > maxLength) {
                truncatedValues.add(value.substring(0, maxLength) + "...");
            } else {
                truncatedValues.add(value);
            }
        }

        return truncatedValues;
    }

    /**
     * Gets a raw string representation of the list of values.
     *
     * @return The string representation of the list of values.
     */
    @Override
    public String toString() {
        return values.toString();
    }

    @Override
    public int hashCode() {
        // Built from type and raw values, the same parts that equals compares.
        return getType().hashCode() * values.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        // Check for reference equality.
        if (this == that) {
            return true;
        }

        if (that instanceof DocumentFieldValue) {
            DocumentFieldValue<?> thatDoc = (DocumentFieldValue<?>) that;

            if (!getType().equals(thatDoc.getType())) {
                return false;
            } else if (!values.equals(thatDoc.values)) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Converts a {@code null} string to a blank string.
     *
     * @param string The string to convert if {@code null}.
     * @return The string if it is not {@code null} or a blank string if the
     *         given string is {@code null}.
     */
    private static String nullToEmpty(String string) {
        // Builders store empty strings in place of nulls, so the value sets never hold a null
        // entry.
        return (string == null) ? "" : string;
    }

    /**
     * Gets a new copy builder based on this instance.
     *
     * @return New copy builder.
     */
    public abstract Builder<? extends DocumentFieldValue<T>, ?> copy();

    /**
     * Abstract builder base class for creating instances of {@link DocumentFieldValue}s.
     * <p>
     * This follows the curiously recurring generic pattern.
     *
     * @param <C> Class
     * @param <B> Builder
     */
    public static abstract class Builder<C extends DocumentFieldValue<?>, B extends Builder<C, B>> {

        /**
         * The document field type.
         */
        private DocumentFieldType type;

        /**
         * The list of document field values.
         */
        private Set<String> values;

        /**
         * Creates a builder with the specified type and values.
         *
         * @param type   Document field type.
         * @param values Document field values.
         */
        protected Builder(DocumentFieldType type, Set<String> values) {
            this.type = type;
            // Copies the given set, so later changes to the caller's set do not reach the builder.
            this.values = values == null ? new LinkedHashSet<>() : new LinkedHashSet<>(values);
        }

        /**
         * Creates a builder using an existing {@link DocumentFieldValue} as source of values.
         *
         * @param documentFieldValue Existing instance to use as starting point.
         */
        protected Builder(C documentFieldValue) {
            this.type = documentFieldValue.getType();
            // Seeds from the existing raw strings and keeps their order.
            this.values = new LinkedHashSet<>(((DocumentFieldValue<?>) documentFieldValue).values);
        }

        /**
         * The subclasses must return themselves here.
         *
         * @return Instance of builder subclass.
         */
        protected abstract B getThis();

        /**
         * Sets the type.
         *
         * @param type The type.
         * @return A reference to this builder updated with specified type.
         */
        protected B setType(DocumentFieldType type) {
            this.type = type;
            return getThis();
        }

        /**
         * Replaces all values of this field with the specified value.
         *
         * @param values Values to replace.
         * @return A reference to this builder updated with specified values.
         */
        public B setRawValues(Set<String> values) {
            // Starts from a fresh set and reuses addRawValues, so a null argument leaves the field
            // empty instead of throwing.
            this.values = new LinkedHashSet<>();

            return addRawValues(values);
        }

        /**
         * Adds a value to this field.
         *
         * @param value Value to add.
         * @return A reference to this builder updated with specified value.
         */
        public B addRawValue(String value) {

            // Adding a string that is already present leaves the set unchanged.
            this.values.add(nullToEmpty(value));

            return getThis();
        }

        /**
         * Adds the specified Set of values to this field.
         *
         * @param values Values to add.
         * @return A reference to this builder updated with specified values.
         */
        public B addRawValues(Set<String> values) {

            // A null set is ignored, and null members become empty strings.
            if (values != null) {
                for (String value : values) {
                    this.values.add(nullToEmpty(value));
                }
            }

            return getThis();
        }

        /**
         * Replaces all values of this field with the specified field value.
         *
         * @param value Field value to use.
         * @return A reference to this builder updated with specified value.
         */
        public B setRawValue(String value) {

            // Leaves exactly one value; a null argument is stored as an empty string, so the field
            // is then single-valued with an empty value.
            values = new LinkedHashSet<>();
            values.add(nullToEmpty(value));

            return getThis();
        }

        /**
         * Builds a {@link DocumentFieldValue} instance based on this builder.
         *
         * @return New immutable instance of {@link DocumentFieldValue}.
         */
        public abstract C build();
    }
}
