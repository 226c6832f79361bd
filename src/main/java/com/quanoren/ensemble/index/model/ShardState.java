/*
 * Lists the states a shard can report and turns a text value into one of them, using UNKNOWN as a
 * fallback.
 */
package com.quanoren.ensemble.index.model;

import java.util.Locale;

public enum ShardState {
    UNKNOWN("unknown"),
    ACTIVE("active"),
    RECOVERING("recovering"),
    DOWN("down"),
    RECOVERY_FAILED("recovery_failed"),
    GONE("gone");

    private final String text;

    ShardState(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Matching is case-insensitive against the constant names; for example, "recovery_failed"
     * upper-cases to RECOVERY_FAILED. Null or an unmatched text gives UNKNOWN.
     */
    public static ShardState fromString(String text) {
        if (text == null) {
            return UNKNOWN;
        }
        try {
            return valueOf(text.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
