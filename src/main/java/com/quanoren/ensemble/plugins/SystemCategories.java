package com.quanoren.ensemble.plugins;

/**
 * A set of categories of built in plugins.
 */
public class SystemCategories {

	public static final String BUILT_IN = "Built-In";
}
