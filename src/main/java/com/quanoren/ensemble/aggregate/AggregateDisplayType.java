package com.quanoren.ensemble.aggregate;

/**
 * The type of display to use for {@link AggregateResult}.
 */
public enum AggregateDisplayType {

    /** A single value for an aggregate. For instance, a count. */
    SINGLE_VALUE,

    /** Multiple values for an aggregate. For instance, min value, max value, etc... */
    MULTI_VALUES,

    /** A string key to numerical value pair for an aggregate. Has a key and a numerical value (double or long). */
    STRING_TO_NUMBER_PAIRS,

    /** A string key to string value pair for an aggregate. Has a key and a string value. */
    STRING_TO_STRING_PAIRS,

    /** An aggregate that consists of document fields. */
    MULTI_DOCUMENT_FIELD;
}
