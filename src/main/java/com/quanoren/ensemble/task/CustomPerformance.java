/*
 * Maps two performance modes to display strings. toString returns the string, and fromString turns
 * user text back into a constant by matching it without regard to case. getStringValues lists the
 * strings in declaration order, so Custom comes before Default.
 */
package com.quanoren.ensemble.task;

import com.google.common.collect.Lists;
import com.quanoren.commons.exception.InvalidEnumException;

import java.util.List;
import java.util.stream.Collectors;

public enum CustomPerformance {
    CUSTOM ("Custom"),
    DEFAULT ("Default");

    private String stringValue;

    CustomPerformance(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Given a String, returns the CustomPerformance that corresponds to it. Throws InvalidEnumException if no corresponding
     * CustomPerformance can be found.
     */
    public static CustomPerformance fromString(String customPerformanceString) throws InvalidEnumException {
        for (CustomPerformance customPerformance : values()) {
            // Both sides are upper-cased, so "custom" and "CUSTOM" both return CUSTOM. A null
            // argument fails with NullPointerException on toUpperCase, not with
            // InvalidEnumException.
            if (customPerformanceString.toUpperCase().equals(customPerformance.stringValue.toUpperCase())) {
                return customPerformance;
            }
        }
        throw new InvalidEnumException("Invalid CustomPerformance entry: " + customPerformanceString);
    }

    @Override
    public String toString() {
        return stringValue;
    }

    public static List<String> getStringValues(){
        return Lists.newArrayList(values())
                .stream()
                .map(CustomPerformance::toString)
                .collect(Collectors.toList());
    }
}
