/*
 * Keeps one open plugin session per plugin object, starting it on first request and closing it
 * when it leaves the cache. getSession reads through a Guava loading cache whose loader calls
 * startSession. The cache's removal listener closes each session dropped by expiry, by the size
 * limit or by a collected key. Checked failures from startSession are rethrown as their own types.
 */
package com.quanoren.ensemble.plugin.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PluginSessionCache {

  public static final long CACHE_EXPIRE_TIME_MILLIS = TimeUnit.HOURS.toMillis(1);
  public static final long CACHE_MAXIMUM_SIZE = 100;

  private final LoadingCache<Plugin, PluginSession> sessionCache;

  @Inject
  public PluginSessionCache() {
    sessionCache =
        CacheBuilder.newBuilder()
            .weakKeys()
            .maximumSize(CACHE_MAXIMUM_SIZE)
            .expireAfterWrite(CACHE_EXPIRE_TIME_MILLIS, TimeUnit.MILLISECONDS)
            .removalListener(
                new RemovalListener<Plugin, PluginSession>() {
                  @Override
                  public void onRemoval(RemovalNotification<Plugin, PluginSession> notification) {
                    // Runs for every removal cause, including explicit invalidation.
                    notification.getValue().close();
                  }
                })
            .build(
                new CacheLoader<Plugin, PluginSession>() {
                  @Override
                  public PluginSession load(Plugin plugin)
                      throws ConfigurationException, PluginOperationFailedException {
                    return plugin.startSession();
                  }
                });
  }

  /**
   * Fetches a session from the cache for given plugin. A new session is created if one does not
   * exist.
   */
  public PluginSession getSession(Plugin plugin)
      throws ConfigurationException, PluginOperationFailedException {
    try {
      return sessionCache.get(plugin);
    } catch (ExecutionException e) {
      // Guava wraps the loader's checked exceptions in ExecutionException, so the original cause
      // is unwrapped here.
      Throwable cause = e.getCause();
      if (cause instanceof ConfigurationException) {
        throw (ConfigurationException) cause;
      }
      if (cause instanceof PluginOperationFailedException) {
        throw (PluginOperationFailedException) cause;
      }
      throw new PluginOperationFailedException("Unexpected Plugin Session Cache failure", cause);
    }
  }
}
