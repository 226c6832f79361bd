/*
 * Maps each comparison kind to the lower-case string used for it in configuration. fromString
 * turns such a string into a constant and toString turns a constant back, so the two round-trip.
 * Some strings do not simply lower-case the constant name: NOT_EQUALS is "not_equal", not
 * "not_equals".
 */
package com.quanoren.ensemble.pipeline.model;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;

/**
 * The different types of condition comparisons.
 */
public enum ConditionComparison {

    EQUALS("equals"),
    EQUALS_IGNORE_CASE("equals_ignore_case"),
    NOT_EQUALS("not_equal"),
    NOT_EQUALS_IGNORE_CASE("not_equal_ignore_case"),
    FIELD_EXISTS("field_exists"),  //data ignored
    FIELD_DOES_NOT_EXIST("field_does_not_exist"),  //data ignored
    STREAM_EXISTS("stream_exists"),
    STREAM_DOES_NOT_EXIST("stream_does_not_exist"),
    CONTAINS("contains"),
    CONTAINS_IGNORE_CASE("contains_ignore_case"),
    NOT_CONTAINS("not_contains"),
    NOT_CONTAINS_IGNORE_CASE("not_contains_ignore_case"),
    IN_LIST("in_list"),
    NOT_IN_LIST("not_in_list"),
    LESS_THAN("less_than"),
    LESS_OR_EQUALS("less_or_equals"),
    GREATER_THAN("greater_than"),
    GREATER_OR_EQUALS("greater_or_equals"),
    BEGINS_WITH("begins_with"),
    NOT_BEGINS_WITH("not_begins_with"),
    ENDS_WITH("ends_with"),
    NOT_ENDS_WITH("not_ends_with"),
    IS_EMPTY("is_empty"),
    IS_NOT_EMPTY("is_not_empty"),
    IS_NULL("is_null"),
    IS_NOT_NULL("is_not_null");

    private final String condition;

    private ConditionComparison(String pCondition) {
        condition = pCondition;
    }

    /**
     * Scans every constant and matches the exact, case-sensitive string, so "EQUALS" or " equals"
     * is rejected. A null argument fails with a NullPointerException at the equals call rather
     * than a ConfigurationException.
     */
    public static ConditionComparison fromString(String pCondition) throws ConfigurationException {
        for (ConditionComparison type : ConditionComparison.values()) {
            if (pCondition.equals(type.condition)) {
                return type;
            }
        }

        // Reached only when no constant's string matches, for example "not_equals".
        throw new ConfigurationException("Unknown condition: " + pCondition);
    }

    @Override
    public String toString() {
        // Returns the configuration string rather than the constant name, so parsing what this
        // returns gives back the same constant.
        return condition;
    }
}
