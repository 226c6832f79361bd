/*
 * Maps a software build version to its OS version. The latest build uses the OS version from
 * BuildVersion, and older builds are looked up in a fixed table.
 */
package com.quanoren.ensemble.update;

import com.google.common.collect.ImmutableMap;
import com.quanoren.commons.version.Version;

import java.util.Map;

public class Versions {
    public static final Version VER_1_0 = Version.create("1.0.0.0");
    public static final Version VER_1_1_0 = Version.create("1.1.0.0");
    /** The latest version of the software. */
    public static final Version LATEST = Version.create(BuildVersion.LATEST);

    private static final Map<Version, String> HISTORIC_OS_VERSIONS = ImmutableMap.of(
        VER_1_0, "23.0.0.1531"
    );

    public static String getOsVersion(Version buildVersion) {
        if (buildVersion.equals(LATEST)) {
            return BuildVersion.LATEST_OS_VERSION;
        }
        // Takes the first table entry whose key Version.sameMajorMinor matches against the
        // argument, and returns null when none matches.
        return HISTORIC_OS_VERSIONS.entrySet()
            .stream()
            .filter(e -> e.getKey().sameMajorMinor(buildVersion))
            .map(Map.Entry::getValue)
            .findFirst()
            .orElse(null);
    }
}
