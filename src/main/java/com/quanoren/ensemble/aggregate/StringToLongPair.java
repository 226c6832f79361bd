package com.quanoren.ensemble.aggregate;

/**
 * A key and its long value, serialized as one value of a STRING_TO_LONG_PAIRS aggregate result.
 */
public class StringToLongPair {
    private final String key;
    private final Long value;

    public StringToLongPair(String key, Long value) {
        this.key = key;
        this.value = value;
    }
}
