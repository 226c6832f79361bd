/*
 * Reads logging configuration values and converts them to strings, booleans, longs, ints and
 * Levels, with surrounding whitespace trimmed first. The string and boolean readers take the
 * LogManager as an argument. The long, int and Level readers go through one generic helper that
 * always reads the global LogManager.
 */
package com.quanoren.commons.util.logging;

import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.LogManager;

/**
 * Typed reads of {@link LogManager} properties. A missing or unparsable value yields the given default.
 */
public class LogManagerHelper {

    public static String getStringProperty(LogManager manager, String name, String defaultValue) {
        String value = manager.getProperty(name);
        // Trimming lets " 5 " parse as 5 and " true " count as true.
        return value == null ? defaultValue : value.trim();
    }

    public static boolean getBooleanProperty(LogManager manager, String name, boolean defaultValue) {
        String value = getStringProperty(manager, name, null);
        // Only true/false in any case, and 1/0, are recognised. Any other text, such as "yes",
        // falls back to the default, as does a missing value.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public static long getLongProperty(String name, long defaultValue) {
        return getProperty(name, defaultValue, Long::valueOf);
    }

    public static int getIntProperty(String name, int defaultValue) {
        return getProperty(name, defaultValue, Integer::valueOf);
    }

    public static Level getLevelProperty(String name, Level defaultValue) {
        return getProperty(name, defaultValue, Level::parse);
    }

    private static <T> T getProperty(String name, T defaultValue, Function<String, T> parser) {
        String value = getStringProperty(LogManager.getLogManager(), name, null);
        try {
            return value == null ? defaultValue : parser.apply(value);
        } catch (IllegalArgumentException e) { // NumberFormatException included
            return defaultValue;
        }
    }
}
