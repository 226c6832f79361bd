/*
 * Severity levels; instance() matches a name case-insensitively using Locale.ROOT, so "warning"
 * gives WARNING, and an unknown name throws IllegalArgumentException.
 */
package com.quanoren.ensemble.event.model;

import java.util.Locale;

/**
 * Severity of the message.
 *
 */
public enum Severity {
    INFO,
    SEVERE,
    WARNING;
    public static Severity instance(String sev) {
        return Severity.valueOf(sev.toUpperCase(Locale.ROOT));
    }
}
