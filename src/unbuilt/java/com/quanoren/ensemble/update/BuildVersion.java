package com.quanoren.ensemble.update;

public final class BuildVersion {

    /** The latest version of the software. */
    public static final String LATEST = "1.1.0.62";
    public static final String LATEST_OS_VERSION = "23.0.0.1537";

}
