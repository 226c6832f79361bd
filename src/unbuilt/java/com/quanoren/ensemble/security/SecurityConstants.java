/*
 * Holds shared security constants: string names for a cookie, JWT claims and issuer, realms, an
 * admin user, a certificate and logout paths, plus two in-memory cache limits.
 */
package com.quanoren.ensemble.security;

import java.util.concurrent.TimeUnit;

public class SecurityConstants
{
    public static final String JWT_COOKIE = "JwtCookie";
    public static final String X_ENS_AUTH = "x-ens-auth";
    public static final String GROUPS_CLAIM = "groups";
    /**
     * The escaped quotes make the value Bearer realm="application", with literal double quotes.
     */
    public static final String BEARER_REALM = "Bearer realm=\"application\"";
    public static final String UUID_CLAIM = "uuid";
    public static final String REALM = "realm";
    public static final String LOCAL_REALM = "Local";
    public static final String ENTRY_UUID = "entryUUID";
    public static final String ADMIN_USER = "admin";
    public static final String DEFAULT_CERT_NAME = "hci-temporary-cert";
    public static final String JWT_ISS = "com.quanoren.hci";
    public static final String IDLE_ACTION = "idleAction";
    public static final String LOGOUT_PATH = "/logout";
    /**
     * Built from LOGOUT_PATH, giving "/auth/logout"; string constants like these are compile-time
     * constants that using classes inline, so those classes need recompiling when a value changes.
     */
    public static final String AUTH_LOGOUT_PATH = "/auth" + LOGOUT_PATH;

    /**
     * In-memory cache expiration time
     */
    public static final long CACHE_EXPIRE_TIME_MILLIS = TimeUnit.HOURS.toMillis(4);

    /**
     * Maximum number of elements in the in-memory cache
     */
    public static final long CACHE_SIZE = 1000L;
}
