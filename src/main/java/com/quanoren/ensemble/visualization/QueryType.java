package com.quanoren.ensemble.visualization;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;

/**
 * Supported query types.
 *
 */
public enum QueryType
{
    BASIC_TIME_SERIES("basicTimeSeries"),
    AGGREGATION_TIME_SERIES("aggregationTimeSeries"),
    NESTED_TIME_SERIES("nestedTimeSeries"),
    GROUP_PIE_CHART("groupPieChart"),
    METRICS_GROUP_PIE_CHART("metricsGroupPieChart");

    private final String type;

    /**
     * Associate the type to the enum.
     *
     * @param type Query Type string.
     */
    QueryType(final String type)
    {
        this.type = type;
    }

    /**
     * Get the query type string.
     *
     * @return query type string.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Convert a string to a query type.
     *
     * @param type The string representing the type.
     * @return the type enum.
     * @throws ConfigurationException thrown if the type string is unknown.
     */
    public static QueryType fromString(final String type) throws ConfigurationException
    {
        for (final QueryType queryType : QueryType.values())
        {
            if (type.equals(queryType.getType()))
            {
                return queryType;
            }
        }

        throw new ConfigurationException("Unknown query type: " + type);
    }
}
