package com.quanoren.ensemble.aggregate;

/**
 * A key and its double value, serialized as one value of a STRING_TO_DOUBLE_PAIRS aggregate result.
 */
public class StringToDoublePair {
    private final String key;
    private final Double value;

    public StringToDoublePair(String key, Double value) {
        this.key = key;
        this.value = value;
    }
}
