/*
 * Pins the recommended maximum of service units for a host from its core count and RAM, and the
 * status and message chosen from usage measured against that maximum.
 */
package com.quanoren.ensemble.serviceunits;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quanoren.commons.util.StorageUnit;

import org.junit.jupiter.api.Test;

class ServiceUnitsTest {

    @Test
    void recommendsFewerUnitsForSmallHostsAndRatesTheUsage() {
        long ram = StorageUnit.GB.toB(31);
        // 8 cores with 31 GB gives 180; dropping to 7 cores, or to one byte under 31 GB even with
        // 16 cores, gives 100.
        long max = ServiceUnits.getInstanceMaxRecommendedServiceUnits(8, ram);
        assertEquals(180, max);
        assertEquals(100, ServiceUnits.getInstanceMaxRecommendedServiceUnits(7, ram));
        assertEquals(100, ServiceUnits.getInstanceMaxRecommendedServiceUnits(16, ram - 1));

        // Usage equal to the maximum is still good; one unit over gives a warning.
        assertEquals(ServiceUnits.SERVICE_STATUS_GOOD, ServiceUnits.getInstanceServiceUnitsStatus(max, max));
        assertEquals(ServiceUnits.SERVICE_STATUS_WARN, ServiceUnits.getInstanceServiceUnitsStatus(max + 1, max));
    }

    @Test
    void statusMessageByShareOfTheMaximum() {
        // With a maximum of 180, 45 (25%) is under utilized, 46 is normal, normal lasts up to 180,
        // and 181 is over.
        assertEquals("Under utilized", ServiceUnits.getInstanceServiceUnitsStatusMsg(45, 180));
        assertEquals("Normal utilization", ServiceUnits.getInstanceServiceUnitsStatusMsg(46, 180));
        assertEquals("Normal utilization", ServiceUnits.getInstanceServiceUnitsStatusMsg(180, 180));
        assertEquals("Over recommended utilization", ServiceUnits.getInstanceServiceUnitsStatusMsg(181, 180));
    }
}
