package com.quanoren.ensemble.plugins;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The custom classloader used for loading plugin classes.
 */
public abstract class PluginClassLoader extends URLClassLoader {
  /**
   * Root path for plugin directory
   */
  public static final String PLUGIN_DIR = "/plugins";

  protected PluginClassLoader(URL[] classpath, ClassLoader parent) {
    super(classpath, parent);
  }

  /**
   * Returns a copy of this plugin classloader object
   * @return a copy of this classloader object
   * @throws MalformedURLException in case the classpath cannot be turned into classloader compatible URLs
   */
  public abstract PluginClassLoader refresh() throws MalformedURLException;

}
