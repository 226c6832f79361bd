package com.quanoren.ensemble.codegen.model;

import java.util.AbstractMap;
import java.util.Map;

public class SchedulerJobParam extends AbstractMap.SimpleEntry<String, Object> {
	private static final long serialVersionUID = 3899640043373798317L;

	/**
	 * Creates an instance of this object.
	 * @param key the key
	 * @param value the value
	 */
	public SchedulerJobParam(String key, Object value) {
		super(key, value);
	}

	/**
	 * Creates an instance of this object.
	 * @param entry the entry to copy
	 */
	public SchedulerJobParam(Map.Entry<? extends String, ? extends Object> entry) {
		super(entry);
	}

	@Override
	public String getKey() {
		return super.getKey();
	}

	@Override
	public Object getValue() {
		return super.getValue();
	}

	public static class Builder {
		private String key;
		private Object value;

		public Builder() { }

		public Builder(SchedulerJobParam param) {
			this.key = param.getKey();
			this.value = param.getValue();
		}

		public Builder setKey(String key) {
			this.key = key;
			return this;
		}
		
		public Builder setValue(Object value) {
			this.value = value;
			return this;	
		}
		
		public SchedulerJobParam build() {
			return new SchedulerJobParam(key, value);
		}
	}
}
