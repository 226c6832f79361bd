/*
 * Read-only view of a service, as the scale actions see it.
 */
package com.quanoren.ensemble.sdk.model;

import java.util.UUID;

public interface ServiceInfo {

    UUID getUuid();
}
