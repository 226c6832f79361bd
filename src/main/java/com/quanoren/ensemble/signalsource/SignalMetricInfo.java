/*
 * Immutable description of one metric field that a signal source can display: the index that
 * stores it, its internal and user-facing field names, an optional filter, whether it is queried
 * through aggregations, and its unit. Every value is set once in the constructor and afterwards
 * only read.
 */
package com.quanoren.ensemble.signalsource;

import com.quanoren.ensemble.sdk.config.Config;

/**
 * Represents a field available for displaying metrics.
 */
public class SignalMetricInfo {
    private String signalType;
    private String fieldName;
    private String userVisibleFieldName;
    private String indexName;
    private Config filterConfig;
    private Boolean usesAggregations;
    private String unitType;

    public SignalMetricInfo(SignalSourceConstants.SignalType signalType, String fieldName, String userVisibleFieldName, String indexName, Config filterConfig, Boolean usesAggregations, String unitType) {
        // Stores the enum constant's name rather than the enum itself, so getSignalType returns a
        // string such as "SYSLOG"; a null signalType throws NullPointerException here.
        this.signalType = signalType.name();
        this.fieldName = fieldName;
        this.userVisibleFieldName = userVisibleFieldName;
        this.indexName = indexName;
        this.filterConfig = filterConfig;
        this.usesAggregations = usesAggregations;
        this.unitType = unitType;
    }

    public String getSignalType() {
        return signalType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getUserVisibleFieldName() {
        return userVisibleFieldName;
    }

    public String getIndexName() {
        return indexName;
    }

    public Config getFilterConfig() {
        return filterConfig;
    }

    /**
     * Returns the boxed value exactly as it was passed in, so it may be null.
     */
    public Boolean usesAggregations() {
        return usesAggregations;
    }

    public String getUnitType() {
        return unitType;
    }
}
