package com.quanoren.ensemble.sdk.plugin;

public interface PluginCategory {
	/**
	 * Gets the string representation of the category
	 * 
	 * @return plugin category String
	 */
	String getCategoryString();
}
