/*
 * Lists the states a replica can report and turns a text value into one of them, using UNKNOWN for
 * anything it does not recognise.
 */
package com.quanoren.ensemble.index.model;

import java.util.Locale;

public enum ReplicaState {
    UNKNOWN("unknown"),
    ACTIVE("active"),
    DOWN("down"),
    CONSTRUCTION("construction");

    private final String text;

    ReplicaState(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Matching is case-insensitive against the constant names, so "Active" gives ACTIVE. Null or
     * an unmatched text gives UNKNOWN instead of an exception. Locale.ROOT keeps the upper-casing
     * independent of the default locale.
     */
    public static ReplicaState fromString(String text) {
        if (text == null) {
            return  UNKNOWN;
        }
        try {
            return valueOf(text.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
