/*
 * Read-only view of an instance (a node) of the system, as actions that run remotely see it.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.UUID;

public interface InstanceInfo {

    UUID getUuid();

    /**
     * The address on which other instances reach this one.
     */
    String getInternalIpAddress();
}
