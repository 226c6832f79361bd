/*
 * Read-only view of one running instance of a service, as the scale actions see it.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.UUID;

public interface ServiceInstanceInfo {

    UUID getUuid();
}
