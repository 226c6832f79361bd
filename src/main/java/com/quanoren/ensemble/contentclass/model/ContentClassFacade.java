/*
 * Minimal view of a content class that exposes its name and its UUID.
 */
package com.quanoren.ensemble.contentclass.model;

import java.util.UUID;

public interface ContentClassFacade {
    String getName();
    UUID getUuid();
}
