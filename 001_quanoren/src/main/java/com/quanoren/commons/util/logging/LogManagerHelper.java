package com.quanoren.commons.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;

/**
 * Typed reads of {@link LogManager} properties. A missing or unparsable value yields the given default.
 */
public class LogManagerHelper {

    public static String getStringProperty(LogManager manager, String name, String defaultValue) {
        String value = manager.getProperty(name);
        return value == null ? defaultValue : value.trim();
    }

    public static boolean getBooleanProperty(LogManager manager, String name, boolean defaultValue) {
        String value = getStringProperty(manager, name, null);
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public static long getLongProperty(String name, long defaultValue) {
        String value = getStringProperty(LogManager.getLogManager(), name, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getIntProperty(String name, int defaultValue) {
        String value = getStringProperty(LogManager.getLogManager(), name, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Level getLevelProperty(String name, Level defaultValue) {
        String value = getStringProperty(LogManager.getLogManager(), name, null);
        try {
            return value == null ? defaultValue : Level.parse(value);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
