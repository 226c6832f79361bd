/*
 * Two visibility levels: public and private.
 */
package com.quanoren.ensemble.config;

/**
 * Visibility level.
 */
public enum Visibility {
    PUBLIC,

    PRIVATE,
}
