/*
 * Holds string constants for product updates: the plugin jar name, a fully qualified class name
 * and relative temp directory paths.
 */
package com.quanoren.ensemble.plugin.update;

public final class UpdateConstants {

	public static final String PRODUCT_UPDATE_PLUGIN_FILE_NAME = "product-update.jar";
	
	public static final String BASE_UPDATE = "com.quanoren.ensemble.plugins.update.BaseUpdate";

	/* Temp directories */
	public static final String UPDATE_TEMP_PATH = "temp/update";
	/**
	 * Derived from UPDATE_TEMP_PATH, giving temp/update/base and temp/update/extract.
	 */
	public static final String UPDATE_BASE_TEMP_PATH = UPDATE_TEMP_PATH + "/base";
	public static final String UPDATE_EXTRACT_TEMP_PATH = UPDATE_TEMP_PATH + "/extract";

	
	private UpdateConstants() {}

}
