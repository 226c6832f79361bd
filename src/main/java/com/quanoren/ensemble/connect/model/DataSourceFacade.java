/*
 * Minimal view of a data source that exposes only its UUID.
 */
package com.quanoren.ensemble.connect.model;

import java.util.UUID;

public interface DataSourceFacade {
    UUID getUuid();
}
