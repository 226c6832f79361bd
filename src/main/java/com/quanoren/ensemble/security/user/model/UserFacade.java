/*
 * Exposes a user only through its display name and its UUID.
 */
package com.quanoren.ensemble.security.user.model;

import java.util.UUID;

public interface UserFacade {

    String getDisplayName();

    UUID getUuid();
}
