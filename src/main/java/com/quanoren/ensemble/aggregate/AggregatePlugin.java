package com.quanoren.ensemble.aggregate;

import com.quanoren.ensemble.conditional.ConditionComparison;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.io.Serializable;
import java.util.Set;

/**
 * A plugin that aggregates values over documents.
 *
 * @param <V> type of the aggregation result, that is our intermediate value
 * @param <R> final result type of the aggregation, converted by getResultFromAggregationValue from <V>
 */
public interface AggregatePlugin<V, R extends AggregateResult> extends Plugin, Serializable {

    /**
     * Builds a new and valid instance of this {@code AggregatePlugin}.
     *
     * @param config
     *            user-entered configuration (including default value)
     * @param callback
     *            gateway to the broader Ensemble system
     * @return a new instance, never {@code null}
     * @throws ConfigurationException
     *             if the configuration is invalid or incomplete
     */
    @Override
    AggregatePlugin<V, R> build(PluginConfig config, PluginCallback callback) throws ConfigurationException;

    /**
     * @return the aggregation value with the given document accumulated into it.
     */
    V aggregate(Document document, V aggregationValue);

    /**
     * @return the combination of two intermediate aggregation values.
     */
    V merge(V intermediateAggregationValue, V intermediateAggregationValue2);

    /**
     * Method that can create an object of type V when given a JSON representation of that object.
     *
     * @param value
     *            the JSON representation of the object
     * @return the value associated with the String
     */
    V getAggregationValueFromJson(String value);

    /**
     * Takes an intermediate aggregation value and converts it into a result.
     *
     * @param value
     *            the intermediate aggregation value
     * @return the aggregation result
     */
    R getResultFromAggregationValue(V value);

    /**
     * Method that returns the comparisons that this plugin supports for the COVER clause.
     *
     * @return a set of the conditional comparisons that are supported by this plugin
     */
    Set<ConditionComparison> getSupportedConditionComparisons();

    /**
     * Method that evaluates if an aggregate instance contains an element using a conditional comparison.
     *
     * @param lhValue
     *            the object that you're comparing a value to
     * @param comparison
     *            the comparison operation that you're using
     * @param rhValueString
     *            the right-hand value as a string that will need to be converted to an instance of V
     * @param rhValue2String
     *            the 2nd right-hand value as a string, this is required when the {@code comparison} is a 'range' comparison rather than a
     *            pure value comparison
     * @return true if the comparison is true, false otherwise
     * @throws PluginOperationFailedException
     *             if the comparison operation cannot be evaluated appropriately
     */
    boolean evaluateCondition(V lhValue, ConditionComparison comparison, String rhValueString, String rhValue2String)
            throws PluginOperationFailedException;
}
