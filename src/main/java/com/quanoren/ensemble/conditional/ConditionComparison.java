package com.quanoren.ensemble.conditional;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;

/**
 * All of the possible comparisons to use in aggregate evaluations.
 * The sets of these that are valid when evaluating aggregate conditions are
 * determined by the plugin returning this list of acceptable comparisons through
 * {@link com.quanoren.ensemble.aggregate.AggregatePlugin#getSupportedConditionComparisons()}.
 * 
 */
public enum ConditionComparison {
	/** Equals comparison, case sensitive. */
	EQUALS("equals"),

	/** Equals comparison, case insensitive. */
	EQUALS_IGNORE_CASE("equals_ignore_case"),

	/** Not Equals comparison, case sensitive. */
	NOT_EQUALS("not_equal"),

	/** Not Equals comparison, case insensitive. */
	NOT_EQUALS_IGNORE_CASE("not_equal_ignore_case"),

	/** Contains comparison, case sensitive. */
	CONTAINS("contains"),

	/** Does not contain comparison, case sensitive. */
	NOT_CONTAINS("not_contains"),

	/** Contains comparison, case insensitive. */
	CONTAINS_IGNORE_CASE("contains_ignore_case"),

	/** Does not contain comparison, case insensitive. */
	NOT_CONTAINS_IGNORE_CASE("not_contains_ignore_case"),

	/** Less than comparison. */
	LESS_THAN("less_than"),

	/** Less than or equals comparison. */
	LESS_OR_EQUALS("less_or_equals"),

	/** Greater than comparison. */
	GREATER_THAN("greater_than"),

	/** Greater than or equals comparison. */
	GREATER_OR_EQUALS("greater_or_equals"),

	/** Begins with comparison, case sensitive. */
	BEGINS_WITH("begins_with"),

	/** Does not begin with comparison, case sensitive. */
	NOT_BEGINS_WITH("not_begins_with"),

	/** Ends with comparison, case sensitive. */
	ENDS_WITH("ends_with"),

	/** Does not end with comparison, case sensitive. */
	NOT_ENDS_WITH("not_ends_with"),

	/** Field exists comparison. */
	FIELD_EXISTS("field_exists"),

	/** Field does not exist comparison. */
	FIELD_DOES_NOT_EXIST("field_does_not_exist"),
	
	/** Stream exists comparison. */
	STREAM_EXISTS("stream_exists"),

	/** Stream does not exist comparison. */
	STREAM_DOES_NOT_EXIST("stream_does_not_exist"),

	/** In list comparison. */
	IN_LIST("in_list"),

	/** Not in list comparison. */
	NOT_IN_LIST("not_in_list"),

	/** Empty comparison. */
	IS_EMPTY("is_empty"),

	/** Not empty comparison. */
	IS_NOT_EMPTY("is_not_empty"),
	
	/** Null comparison. */
	IS_NULL("is_null"),

	/** Not null comparison. */
	IS_NOT_NULL("is_not_null"),

	/** Lexically equals comparison. */
	LEXICALLY_EQUAL("lexically_equal"),

	/** Lexically not equals comparison. */
	LEXICALLY_NOT_EQUAL("lexically_not_equal"),

	/** Lexically greater than comparison. */
	LEXICALLY_GREATER_THAN("lexically_greater_than"),

	/** Lexically less than comparison. */
	LEXICALLY_LESS_THAN("lexically_less_than"),

	/** Lexically less than or equals comparison. */
	LEXICALLY_LESS_OR_EQUALS("lexically_less_or_equals"),

	/** Lexically greater than or equals comparison. */
	LEXICALLY_GREATER_OR_EQUALS("lexically_greater_or_equals");

	private final String condition;

	ConditionComparison(String condition) {
		this.condition = condition;
	}

	/**
	 * Converts the given String to the corresponding {@link ConditionComparison}
	 * enum value.
	 *
	 * @param condition The String to convert
	 *
	 * @return The corresponding ConditionComparison enum value
	 */
	public static ConditionComparison fromString(String condition) throws ConfigurationException {
		for(ConditionComparison type : ConditionComparison.values()) {
			if( condition.equals(type.condition)) {
				return type;
			}
		}
		
		throw new ConfigurationException("Unknown condition: " + condition);
	}

	@Override
	public String toString() {
		return condition;
	}
}
