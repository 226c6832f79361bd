package com.quanoren.commons.util;

import java.util.Comparator;
import java.util.UUID;

/**
 * Provides compare for UUID
 */
public class UUIDComparator implements Comparator<UUID> {

    private static UUIDComparator instance = new UUIDComparator();

    /**
     * Create a compare
     * 
     * @return the compare
     */
    public static UUIDComparator create() {
        return instance;
    }

    @SuppressWarnings("boxing")
    public int compare(UUID a, UUID b) {
        // both halves of the UUID are compared as unsigned 64-bit values.
        int msbcmp = unsignedCompare(a.getMostSignificantBits(), b.getMostSignificantBits());
        if (msbcmp != 0) {
            return msbcmp;
        } else {
            return unsignedCompare(a.getLeastSignificantBits(), b.getLeastSignificantBits());
        }

    }

    private int unsignedCompare(long a, long b) {
        if ((a < 0 ? 1 : 0) == (b < 0 ? 1 : 0))
            return Long.signum(a - b);
        else
            return a < 0 ? 1 : -1;
    }

}
