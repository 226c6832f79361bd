/*
 * Checks which steps each UpdateStatus allows, and how Versions maps a build version to its OS
 * version.
 */
package com.quanoren.ensemble.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quanoren.commons.version.Version;

import org.junit.jupiter.api.Test;

class UpdateStatusTest {

    @Test
    void eachStatusAllowsItsOwnSteps() {
        StringBuilder flags = new StringBuilder();
        for (UpdateStatus s : UpdateStatus.values()) {
            // Each status adds four flags in the order upload, delete, start, updating, with a
            // dash for a denied step, so the expected string holds one four-letter group per
            // status in declaration order; FAILED, for example, gives "--SR".
            flags.append(s.uploadAllowed() ? 'U' : '-').append(s.deleteAllowed() ? 'D' : '-')
                    .append(s.startAllowed() ? 'S' : '-').append(s.isUpdating() ? 'R' : '-').append(' ');
        }
        // NONE, UPLOADED, RUNNING_PRECHECKS, RUNNING, PRECHECK_FAILED, FAILED
        assertEquals("U--- -DS- ---R ---R -DS- --SR ", flags.toString());
    }

    @Test
    void osVersionOfTheLatestAndOfHistoricReleasesByMajorMinor() {
        assertEquals(BuildVersion.LATEST_OS_VERSION, Versions.getOsVersion(Version.create(BuildVersion.LATEST)));
        assertEquals("23.0.0.1531", Versions.getOsVersion(Version.create("1.0.4.12")));
        // Release 1.2 has no OS version mapped, so the lookup yields null.
        assertNull(Versions.getOsVersion(Version.create("1.2.0.0")));
    }
}
