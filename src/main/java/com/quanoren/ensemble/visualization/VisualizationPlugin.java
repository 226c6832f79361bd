package com.quanoren.ensemble.visualization;

import com.quanoren.ensemble.sdk.plugin.Plugin;

import java.util.List;

/**
 * The base visualization plugin. It allows the ability to get a list of unconfigured queries.
 *
 */
public interface VisualizationPlugin extends Plugin
{
    /**
     * Function that returns default unconfigured queries for the plugin. These queries can be used to determine
     * display settings or can be used to provide settings to run.
     *
     * @return The list of unconfigured queries for the plugin.
     */
    public List<Query> getUnconfiguredQueries();

    /**
     * Get the plugins query type.
     *
     * @return the query type.
     */
    public QueryType getQueryType();

    /**
     * Get the type of graph the plugin generates.
     *
     * @return the type of graph the plugin generates.
     */
    public ChartType getChartType();

    /**
     * Get the signal that the plugin wants to use.
     *
     * @return the signal the plugin wants to use.
     */
    public String getSignal();
}
