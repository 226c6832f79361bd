package com.quanoren.ensemble.aggregate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An aggregate that provides a mapping from Strings to Strings represented as {@link StringToStringPair}.
 * 
 */
public class StringToStringPairsAggregateResult extends AggregateResult {

	private StringToStringPairsAggregateResult(Builder builder) {
		super(builder);
	}
	
	private static List<String> toStrings(Map<String, String> keyValuePairs, EnsembleGsonHelperCallback callback) {
		List<String> strings = new ArrayList<>();

		keyValuePairs.forEach((k,v) ->
			strings.add(callback.toJson(new StringToStringPair(k, v), StringToStringPair.class))
		);
		
		return strings;
	}
	
	public static Builder builder(EnsembleGsonHelperCallback callback) {
		return new Builder(callback);
	}

	public static class Builder extends AggregateResult.Builder<StringToStringPairsAggregateResult, Builder> {
		private EnsembleGsonHelperCallback callback;
		
		protected Builder(EnsembleGsonHelperCallback callback) {
			super(AggregateResultType.STRING_TO_STRING_PAIRS);
			this.callback = callback;
		}
		
		protected Builder(StringToStringPairsAggregateResult aggregateResult, EnsembleGsonHelperCallback callback) {
			super(aggregateResult);
			this.callback = callback;
		}
		
		/**
		 * Set this key-value pair set to what is given.
		 * 
		 * @param values the new set of key-value pairs to replace any existing ones with
		 * 
		 * @return this builder
		 */
		public Builder setKeyValuePairs(Map<String, String> values) {
			if (values != null) {
				setRawValues(StringToStringPairsAggregateResult.toStrings(values, this.callback));
			}
			
			return getThis();
		}

		/**
		 * Add the provided key-value pair to this object's key-value pair set.
		 * 
		 * @param value the new key-value pair to add
		 * 
		 * @return this builder
		 */
		public Builder addKeyValuePair(Map.Entry<String, String> value) {
			if (value != null) {
				addRawValue(this.callback.toJson(
					new StringToStringPair(value.getKey(), value.getValue()), 
					StringToStringPair.class
				));
			}
			
			return getThis();
		}
	
		@Override
		public StringToStringPairsAggregateResult build() {
			return new StringToStringPairsAggregateResult(this);
		}

		@Override
		protected Builder getThis() {
			return this;
		}
	}
}
