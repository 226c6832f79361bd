package com.quanoren.ensemble.conditional;

import com.quanoren.ensemble.aggregate.AggregatePlugin;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides operations to enable easier evaluation of conditions for aggregate results.
 * Plugins are not required to use these utility functions, but can to simplify the process
 * of evaluating conditions.
 * 
 */
public class ConditionEvaluationHelper {
	public static final Set<ConditionComparison> BASIC_MAP_COMPARISONS = EnumSet.of(
			ConditionComparison.CONTAINS,
			ConditionComparison.NOT_CONTAINS,
			ConditionComparison.FIELD_EXISTS,
			ConditionComparison.FIELD_DOES_NOT_EXIST,
			ConditionComparison.IS_EMPTY,
			ConditionComparison.IS_NOT_EMPTY
			);
	
	public static final Set<ConditionComparison> BASIC_LIST_COMPARISONS = EnumSet.of(
			ConditionComparison.IN_LIST,
			ConditionComparison.NOT_IN_LIST,
			ConditionComparison.IS_EMPTY,
			ConditionComparison.IS_NOT_EMPTY
			);
	
	public static final Set<ConditionComparison> BASIC_NUMBER_COMPARISONS = EnumSet.of(
			ConditionComparison.EQUALS,
			ConditionComparison.NOT_EQUALS,
			
			ConditionComparison.LESS_THAN,
			ConditionComparison.LESS_OR_EQUALS,
			
			ConditionComparison.GREATER_THAN,
			ConditionComparison.GREATER_OR_EQUALS
			);
	
	public static final Set<ConditionComparison> BASIC_STRING_COMPARISONS = EnumSet.of(
			ConditionComparison.EQUALS,
			ConditionComparison.NOT_EQUALS,
			
			ConditionComparison.EQUALS_IGNORE_CASE,
			ConditionComparison.NOT_EQUALS_IGNORE_CASE,
			
			ConditionComparison.CONTAINS,
			ConditionComparison.NOT_CONTAINS,
			
			ConditionComparison.CONTAINS_IGNORE_CASE,
			ConditionComparison.NOT_CONTAINS_IGNORE_CASE,
			
			ConditionComparison.BEGINS_WITH,
			ConditionComparison.NOT_BEGINS_WITH,
			
			ConditionComparison.ENDS_WITH,
			ConditionComparison.NOT_ENDS_WITH
			);
	
	/**
	 * Validates that the the information provided is sufficient to be able to evaluate a data
	 * point given the information and the aggregate result provided by the plugin.
	 * 
	 * @param plugin the plugin to check the supported comparisons
	 * @param operator the comparison that will be evaluated, checks if valid
	 * @param requiresKey indicates if the comparison requires a key to be specified
	 * @param key the key value on the data, only checked for presence when required
	 * @throws PluginOperationFailedException when the provided information is not valid
	 */
	public static void validateEvaluationInformation(
			AggregatePlugin<?, ?> plugin, 
			ConditionComparison operator,
			boolean requiresKey,
			String key) throws PluginOperationFailedException {
		if (requiresKey && key == null) {
			throw new PluginOperationFailedException("A key must be specified to evaluate the aggregate");
		}
		
		if (!plugin.getSupportedConditionComparisons().contains(operator)) {
			throw new PluginOperationFailedException("Encountered an invalid comparison: " + operator);
		}
	}
	
	/**
	 * Evaluates a basic list comparison given the aggregate result.
	 * 
	 * @param operator the operator to use to evaluate the condition
	 * @param aggregateResult the result to evaluate against
	 * @param dataValue the value to look for in the list
	 * @return true if the comparison is satisfied; false otherwise
	 */
	public static <T> boolean evaluateListCondition(ConditionComparison operator, List<T> aggregateResult, T dataValue) {
		if (!BASIC_LIST_COMPARISONS.contains(operator)) {
			return false;
		}
		
		switch(operator) {
			case IN_LIST:
				return aggregateResult.contains(dataValue);
			case NOT_IN_LIST:
				return !aggregateResult.contains(dataValue);
			case IS_EMPTY:
				return aggregateResult.isEmpty();
			case IS_NOT_EMPTY:
				return !aggregateResult.isEmpty();
			default:
				return false;
		}
	}
	
	/**
	 * Evaluates a basic map comparison given the aggregate result.
	 * 
	 * @param operator the operator to use to evaluate the condition
	 * @param aggregateResult the result to evaluate against
	 * @param key the key to see if is in the given map, may be null if the operator does not need the key
	 * @return true if the comparison is satisfied; false otherwise
	 * @throws PluginOperationFailedException if the operator is a map comparison that is not handled here
	 */
	public static <T> boolean evaluateMapCondition(ConditionComparison operator, Map<T, ?> aggregateResult, T key) throws PluginOperationFailedException {
		if (!BASIC_MAP_COMPARISONS.contains(operator)) {
			return false;
		}
		
		switch(operator) {
			case IS_EMPTY:
				return aggregateResult.isEmpty();
			case IS_NOT_EMPTY:
				return !aggregateResult.isEmpty();
			case CONTAINS:
			case FIELD_EXISTS:
				return aggregateResult.containsKey(key);
			case NOT_CONTAINS:
			case FIELD_DOES_NOT_EXIST:
				return !aggregateResult.containsKey(key);
			default:
				throw new PluginOperationFailedException("Encountered an unexpected comparison: " + operator.toString());
		}
	}
	
	/**
	 * Evaluates a basic numerical long comparison given the aggregate result.
	 * 
	 * @param operator the operator to use to evaluate the condition
	 * @param aggregateResult the result to evaluate against
	 * @param data the data value to compare with, must be parseable as a long
	 * @return true if the comparison is satisfied; false otherwise
	 * @throws PluginOperationFailedException if the data value cannot be parsed as a long
	 */
	public static boolean evaluateLongCondition(ConditionComparison operator, long aggregateResult, String data) throws PluginOperationFailedException {
		if (!BASIC_NUMBER_COMPARISONS.contains(operator)) {
			return false;
		}
		
		long longDataValue;
		try {
			longDataValue = Long.parseLong(data);
		} catch (NumberFormatException e) {
			throw new PluginOperationFailedException("Failed to parse " + data + " into a long.", e);
		}

		switch(operator) {
			case EQUALS:
				return aggregateResult == longDataValue;
				
			case NOT_EQUALS:
				return aggregateResult != longDataValue;
				
			case LESS_THAN:
				return aggregateResult < longDataValue;
				
			case LESS_OR_EQUALS:
				return aggregateResult <= longDataValue;
				
			case GREATER_THAN:
				return aggregateResult > longDataValue;
				
			case GREATER_OR_EQUALS:
				return aggregateResult >= longDataValue;
				
			default:
				return false;
		}

	}
	
	/**
	 * Evaluates a basic numerical double comparison given the aggregate result.
	 * 
	 * @param operator the operator to use to evaluate the condition
	 * @param aggregateResult the result to evaluate against
	 * @param data the data value to compare with, must be parseable as a double
	 * @return true if the comparison is satisfied; false otherwise
	 * @throws PluginOperationFailedException if the data value cannot be parsed as a double
	 */
	public static boolean evaluateDoubleCondition(ConditionComparison operator, double aggregateResult, String data) throws PluginOperationFailedException {
		if (!BASIC_NUMBER_COMPARISONS.contains(operator)) {
			return false;
		}
		
		double doubleDataValue;
		try {
			doubleDataValue = Double.parseDouble(data);
		} catch (NumberFormatException e) {
			throw new PluginOperationFailedException("Failed to parse " + data + " into a double.", e);
		}

		switch(operator) {
			case EQUALS:
				return aggregateResult == doubleDataValue;
				
			case NOT_EQUALS:
				return aggregateResult != doubleDataValue;
				
			case LESS_THAN:
				return aggregateResult < doubleDataValue;
				
			case LESS_OR_EQUALS:
				return aggregateResult <= doubleDataValue;
				
			case GREATER_THAN:
				return aggregateResult > doubleDataValue;
				
			case GREATER_OR_EQUALS:
				return aggregateResult >= doubleDataValue;
				
			default:
				return false;
		}
	}

	/**
	 * Implements basic string comparisons: equality, inequality, containment, prefix and suffix.
	 * 
	 * @param operator the operator to use to evaluate the condition
	 * @param aggregateResult the result to evaluate against
	 * @param data the data value to compare with
	 * @return true if the comparison is satisfied; false otherwise
	 */
	public static boolean evaluateStringCondition(ConditionComparison operator, String aggregateResult, String data) {
		if (!BASIC_STRING_COMPARISONS.contains(operator) || aggregateResult == null || data == null) {
			return false;
		}

		switch(operator) {
			case CONTAINS:
				return aggregateResult.contains(data);
				
			case NOT_CONTAINS:
				return !aggregateResult.contains(data);
			
			case EQUALS:
				return aggregateResult.equals(data);
				
			case NOT_EQUALS:
				return !aggregateResult.equals(data);
				
			case EQUALS_IGNORE_CASE:
				return aggregateResult.equalsIgnoreCase(data);
				
			case NOT_EQUALS_IGNORE_CASE:
				return !aggregateResult.equalsIgnoreCase(data);
				
			case CONTAINS_IGNORE_CASE:
				return aggregateResult.toLowerCase().contains(data.toLowerCase());
				
			case NOT_CONTAINS_IGNORE_CASE:
				return !aggregateResult.toLowerCase().contains(data.toLowerCase());
				
			case BEGINS_WITH:
				return aggregateResult.startsWith(data);
				
			case NOT_BEGINS_WITH:
				return !aggregateResult.startsWith(data);
				
			case ENDS_WITH:
				return aggregateResult.endsWith(data);
				
			case NOT_ENDS_WITH:
				return !aggregateResult.endsWith(data);
				
			default:
				return false;
		}
	}
}
