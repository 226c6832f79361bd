package com.quanoren.ensemble.update;

/**
 * A class containing the build version of the current software.
 */
public final class BuildVersion {
    public static final String LATEST = "1.3.1.54";
    public static final String LATEST_OS_VERSION = "25.0.0.1529";
}
