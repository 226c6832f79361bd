/*
 * Parses a severity name, ignoring case under the root locale, into one of three constants.
 */
package com.quanoren.ensemble.event.model;

import java.util.Locale;

@Deprecated
public enum Severity {
    INFO, SEVERE, WARNING;

    public static Severity instance(String sev){
        return Severity.valueOf(sev.toUpperCase(Locale.ROOT));
    }
}
