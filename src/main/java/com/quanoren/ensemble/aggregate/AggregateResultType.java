/*
 * Lists the kinds of value an aggregate can return and maps each to the display type used to show
 * it. Scalar kinds use SINGLE_VALUE, LIST_ kinds use MULTI_VALUES, and the pair kinds use the pair
 * display types, so several result types can share one display type.
 */
package com.quanoren.ensemble.aggregate;

/**
 * The types that can be returned from an aggregate.
 */
public enum AggregateResultType {
    CUSTOM(AggregateDisplayType.SINGLE_VALUE),

    LIST_CUSTOM(AggregateDisplayType.MULTI_VALUES),

    LONG(AggregateDisplayType.SINGLE_VALUE),

    LIST_LONG(AggregateDisplayType.MULTI_VALUES),

    DOUBLE(AggregateDisplayType.SINGLE_VALUE),

    LIST_DOUBLE(AggregateDisplayType.MULTI_VALUES),

    STRING(AggregateDisplayType.SINGLE_VALUE),

    LIST_STRING(AggregateDisplayType.MULTI_VALUES),

    STRING_TO_LONG_PAIRS(AggregateDisplayType.STRING_TO_NUMBER_PAIRS),

    STRING_TO_DOUBLE_PAIRS(AggregateDisplayType.STRING_TO_NUMBER_PAIRS),

    STRING_TO_STRING_PAIRS(AggregateDisplayType.STRING_TO_STRING_PAIRS),

    LIST_DOCUMENT_FIELD(AggregateDisplayType.MULTI_DOCUMENT_FIELD);

    private final AggregateDisplayType displayType;

    AggregateResultType(AggregateDisplayType displayType) {
        this.displayType = displayType;
    }

    public AggregateDisplayType getDisplayType() {
        return displayType;
    }
}
