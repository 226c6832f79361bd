/*
 * Extends Plugin with a callback getter and a default configuration built from a given callback.
 */
package com.quanoren.ensemble.plugins;

import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

public interface BuiltInPlugin extends Plugin {

	PluginCallback getCallback();

	PluginConfig getDefaultConfig(PluginCallback callback);
}
