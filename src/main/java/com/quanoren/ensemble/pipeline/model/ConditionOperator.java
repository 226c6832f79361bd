package com.quanoren.ensemble.pipeline.model;

/**
 * The different types of condition operators
 */
public enum ConditionOperator {
    AND, OR
}
