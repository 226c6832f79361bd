/*
 * Holds a fixed set of fully qualified plugin names that count as low-level services, and answers
 * membership checks against it.
 */
package com.quanoren.ensemble.services;

import java.util.HashSet;
import java.util.Set;

public class LowLevelServices {
    public static final Set<String> ALL;

    static {
        // The set is filled once, when the class is initialized, so it is complete before any call
        // to isLowLevelService.
        ALL = new HashSet<String>();

        // lowlevel services
        ALL.add("com.quanoren.ensemble.plugins.service.adminApp");
        ALL.add("com.quanoren.ensemble.plugins.service.haproxy");
        ALL.add("com.quanoren.ensemble.plugins.service.marathon");
        ALL.add("com.quanoren.ensemble.plugins.service.mesosAgent");
        ALL.add("com.quanoren.ensemble.plugins.service.mesosMaster");
        ALL.add("com.quanoren.ensemble.plugins.service.sentinel");
        ALL.add("com.quanoren.ensemble.plugins.service.watchdog");
        ALL.add("com.quanoren.ensemble.plugins.service.zookeeper");
    }

    /**
     * Only exact, case-sensitive names match; a null name returns false because HashSet accepts a
     * null lookup.
     */
    public static boolean isLowLevelService(String pluginName) {
        return ALL.contains(pluginName);
    }
}
