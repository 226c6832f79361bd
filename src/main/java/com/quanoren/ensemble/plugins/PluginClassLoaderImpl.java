package com.quanoren.ensemble.plugins;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The plugin classloader over a single plugin jar, delegating to the given parent classloader first.
 */
public class PluginClassLoaderImpl extends PluginClassLoader {
  private final String path;

  private PluginClassLoaderImpl(URL[] classpath, ClassLoader parent, String path) {
    super(classpath, parent);
    this.path = path;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public PluginClassLoader refresh() throws MalformedURLException {
    return builder().parent(getParent()).path(path).build();
  }

  public static class Builder {
    private ClassLoader parent;
    private String path;

    private Builder() {
    }

    public Builder parent(ClassLoader parent) {
      this.parent = parent;
      return this;
    }

    /**
     * @param path the file system path of the plugin jar
     */
    public Builder path(String path) {
      this.path = path;
      return this;
    }

    /**
     * @throws MalformedURLException in case the path cannot be turned into a classloader compatible URL
     */
    public PluginClassLoaderImpl build() throws MalformedURLException {
      URL url = new File(path).toURI().toURL();
      return new PluginClassLoaderImpl(new URL[] { url }, parent, path);
    }
  }
}
