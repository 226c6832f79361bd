package com.quanoren.ensemble.visualization;

/**
 * Types of graph a visualization plugin generates.
 *
 */
public enum ChartType
{
    LINE,
    PIE
}
