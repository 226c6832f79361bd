package com.quanoren.ensemble.aggregate;

/**
 * A key and its string value, serialized as one value of a STRING_TO_STRING_PAIRS aggregate result.
 */
public class StringToStringPair {
    private final String key;
    private final String value;

    public StringToStringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
