package com.quanoren.ensemble.serviceunits;

import com.quanoren.commons.util.StorageUnit;

public class ServiceUnits {

    public static final long HCI_CORES_TO_SERVICE_UNITS_CONVERSION = 34;

    public static final int SERVICE_SIZE_XLARGE = 50;
    public static final int SERVICE_SIZE_LARGE = 25;
    public static final int SERVICE_SIZE_MEDIUM = 10;
    public static final int SERVICE_SIZE_SMALL = 5;
    public static final int SERVICE_SIZE_XSMALL = 1;

    public static final long MAX_SERVICE_UNITS_PER_INSTANCE = 180;

    public static final String SERVICE_STATUS_GOOD = "GOOD";
    public static final String SERVICE_STATUS_WARN = "WARN";
    
    private static final String SERVICE_STATUS_UNDER_MSG = "Under utilized";
    private static final String SERVICE_STATUS_NORMAL_MSG = "Normal utilization";
    private static final String SERVICE_STATUS_OVER_MSG = "Over recommended utilization";

    private static final double UNDER_RECOMMENDED_HARDWARE_PERCENTAGE = 0.56;
    private static final double UNDER_UTILIZED_LIMIT = 0.25;
    private static final int RECOMMENDED_CPU_CORES = 8;
    private static final long RECOMMENDED_MEMORY_GB = 31;

    /**
     * Hosts below the recommended cores or memory get only a fraction of the maximum service units.
     *
     * @param numCores number of CPU cores of the instance.
     * @param ramByes memory of the instance in bytes.
     * @return max service units that if exceeded, means the instance is over utilized
     */
    public static long getInstanceMaxRecommendedServiceUnits(int numCores, long ramByes) {
        boolean underRecommendedHardware = numCores < RECOMMENDED_CPU_CORES || ramByes < StorageUnit.GB.toB(RECOMMENDED_MEMORY_GB);
        return (int) (underRecommendedHardware ? (UNDER_RECOMMENDED_HARDWARE_PERCENTAGE * MAX_SERVICE_UNITS_PER_INSTANCE) : MAX_SERVICE_UNITS_PER_INSTANCE);
    }

    public static String getInstanceServiceUnitsStatus(long instanceServiceUnits, long maxRecommendedServiceUnits) {
        return instanceServiceUnits <= maxRecommendedServiceUnits ? SERVICE_STATUS_GOOD : SERVICE_STATUS_WARN;
    }

    /**
     * get service unit status message based on current usage and max recommended service unit range.
     * <br/>
     * <ul>
     *     <li>Service unit usage at or below 25% of max is Under utilized.</li>
     *     <li>Service unit usage above 25% of max and at or below max is Normal utilization.</li>
     *     <li>Service unit usage above max is Over recommended utilization.</li>
     * </ul>
     *
     * @param usedServiceUnits used service units for a given host system.
     * @param maxServiceUnits max recommended service units for a given host system.
     * @return service unit status message for the given service unit usage.
     */
    public static String getInstanceServiceUnitsStatusMsg(long usedServiceUnits, long maxServiceUnits) {
        if (usedServiceUnits <= maxServiceUnits * UNDER_UTILIZED_LIMIT) {
            return SERVICE_STATUS_UNDER_MSG;
        } else if (usedServiceUnits <= maxServiceUnits) {
            return SERVICE_STATUS_NORMAL_MSG;
        } else {
            return SERVICE_STATUS_OVER_MSG;
        }
    }
}
