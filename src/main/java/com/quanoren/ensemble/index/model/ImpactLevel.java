/*
 * A three-level scale whose ordinals rise from LOW to HIGH in the order declared.
 */
package com.quanoren.ensemble.index.model;

public enum ImpactLevel {
    LOW,
    MEDIUM,
    HIGH
}
