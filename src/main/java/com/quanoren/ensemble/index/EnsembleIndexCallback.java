/*
 * Plugin callback through which the host supplies a connection string for a named index; lookup
 * may fail with configuration or I/O errors.
 */
package com.quanoren.ensemble.index;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;

import java.io.IOException;

public abstract interface EnsembleIndexCallback extends PluginCallback {
  public abstract String getZookeeperConnectionString(String indexName) throws ConfigurationException, IOException;
}
