/*
 * Supplies a new PluginSessionCache on each get, through one shared enum instance.
 */
package com.quanoren.ensemble.plugin.cache;

import dagger.internal.Factory;

public enum PluginSessionCache_Factory implements Factory<PluginSessionCache> {
  INSTANCE;

  @Override
  public PluginSessionCache get() {
    return new PluginSessionCache();
  }

  public static Factory<PluginSessionCache> create() {
    return INSTANCE;
  }
}
