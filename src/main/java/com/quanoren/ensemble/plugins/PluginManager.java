package com.quanoren.ensemble.plugins;

import com.quanoren.ensemble.exception.ComponentNotFoundException;
import com.quanoren.ensemble.exception.ComponentUnavailableException;
import com.quanoren.ensemble.sdk.exception.RetryException;
import com.quanoren.ensemble.sdk.plugin.Plugin;

import java.util.Collection;

/**
 * Manages a collection of related plugins.
 */
public interface PluginManager<T extends Plugin> {
  /**
   * Gets all plugins managed by this plugin manager.
   *
   * @return a Collection of plugins managed by this plugin manager.
   */
  Collection<T> getPlugins() throws ComponentUnavailableException, RetryException;

  /**
   * Fetches a plugin of the given name
   *
   * @param name The name of the plugin
   */
  T getPlugin(String name) throws ComponentNotFoundException, ComponentUnavailableException, RetryException;

}
