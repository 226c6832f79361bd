/*
 * Read-only view of a group: its names, its identity provider id and its role names.
 */
package com.quanoren.ensemble.security.group.model;

import java.util.Set;
import java.util.UUID;

public interface GroupFacade {

    String getDisplayName();
    String getName();
    UUID getIdentityProviderId();

    Set<String> getRoleSet();
}
