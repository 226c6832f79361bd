package com.quanoren.ensemble.security;

import java.util.UUID;

/**
 * Abstraction to get the current user info
 */
public interface UserSecurity {

    /**
     * Provides UUID for the current user
     */
    UUID getCurrentUserUUID();

    /**
     * Provides name for the current user
     */
    String getCurrentUserName();
}
