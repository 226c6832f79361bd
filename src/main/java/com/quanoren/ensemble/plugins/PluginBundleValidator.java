package com.quanoren.ensemble.plugins;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.reflect.ClassPath;
import com.google.gson.JsonParseException;
import com.quanoren.ensemble.plugins.exception.InvalidPluginException;
import com.quanoren.ensemble.plugins.exception.PluginManagerException;
import com.quanoren.ensemble.plugins.manifest.PluginBundleManifest;
import com.quanoren.ensemble.plugins.manifest.PluginManifest;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Validator class which verifies that input plugin jars conform to the requirements of the plugin
 * specification.
 * <p>
 * This class can be used by other projects which allow plugin jars to be uploaded.
 */
public class PluginBundleValidator {
  public static final String PLUGIN_JSON_MANIFEST = "META-INF/plugin/plugin.json";

  private ClassLoader parentClassloader;

  /**
   * Creates a PluginBundleValidator using the default parent classloader which is the
   * current thread's context classloader.
   */
  public PluginBundleValidator() {
    parentClassloader = Thread.currentThread().getContextClassLoader();
  }


  /**
   * Creates a PluginBundleValidator using the given parent classloader for all nested plugin classloaders
   *
   * @param parentClassloader the custom parent classloader which will be used to create each plugin's classloader
   */
  public PluginBundleValidator(ClassLoader parentClassloader) {
    this.parentClassloader = parentClassloader;
  }

  /**
   * Creates a new {@link PluginClassLoaderImpl} instance.
   *
   * @param pluginJar the reference to the plugin jar whose classes, etc. the returned classloader knows about
   * @return a classloader for the given plugin jar
   * @throws MalformedURLException in case the pluginJar path cannot be turned into a classloader compatible path.
   */
  public PluginClassLoader getPluginClassloader(File pluginJar) throws MalformedURLException {
    return PluginClassLoaderImpl.builder().parent(parentClassloader).path(pluginJar.getAbsolutePath()).build();
  }

  /**
   * Reads the given plugin jar and returns the
   * {@link com.quanoren.ensemble.plugins.manifest.PluginBundleManifest} as specified in the plugin.json file.
   *
   * @param pluginFile the jar file to validate
   * @return a List of {@link com.quanoren.ensemble.plugins.manifest.PluginBundleManifest} instances
   * @throws InvalidPluginException  in case the file is not a valid plugin jar
   * @throws PluginManagerException in case the jar cannot be read
   */
  public List<PluginBundleManifest> getPluginBundleManifests(final File pluginFile)
      throws InvalidPluginException,
      PluginManagerException {
    List<PluginBundleManifest> bundleMfs = Lists.newArrayList();
    try (PluginClassLoader pcl = getPluginClassloader(pluginFile)){
      //open the plugin.json file from META-INF/
      Set<ClassPath.ResourceInfo> resources = ClassPath.from(pcl).getResources();
      InputStream inputStream = null;
      for (ClassPath.ResourceInfo resourceInfo : resources) {
        if (!resourceInfo.getResourceName().equalsIgnoreCase(PLUGIN_JSON_MANIFEST)) {
          continue;
        }
        //get the stream containing the manifest
        try {
          // NoSuchElementException is thrown if no resource is found
          inputStream = resourceInfo.url().openStream();
          break;
        } catch (NoSuchElementException noSuchElement) {
          inputStream = null;
        }
        break;
      }
      if (inputStream == null) {
        throw new InvalidPluginException(
            "Failed to find plugin manifest: " + PLUGIN_JSON_MANIFEST);
      }
      try (InputStream manifestStream = inputStream) {
        bundleMfs.add(parsePluginBundle(manifestStream));
      }
    } catch (JsonParseException e) {
      throw new InvalidPluginException(e);
    } catch (IOException e) {
      throw new PluginManagerException(e);
    }
    return bundleMfs;
  }

  /**
   * Validates that the given plugin jar conforms to the HCI Plugin Specification.
   * <p>
   * Verifies that the plugin.json manifest is not missing fields, etc, and that the plugin implementation class
   * actually corresponds with the interfaces it claims to implement based on inspecting its classloader.
   *
   * @return a List of {@link com.quanoren.ensemble.plugins.manifest.PluginBundleManifest} instances
   * @throws InvalidPluginException in case the file is not a valid plugin jar
   */
  public List<PluginBundleManifest> validatePluginBundleJar(final File pluginFile)
      throws InvalidPluginException,
      PluginManagerException {
    List<PluginBundleManifest> bundleMfs = Lists.newArrayList();
    try (PluginClassLoader pcl = getPluginClassloader(pluginFile)){
      for(PluginBundleManifest bundleMf : getPluginBundleManifests(pluginFile)){
        //for each plugin entry defined in the manifest, instantiate the plugin class and verify that it conforms
        // to one of the supported plugin interfaces
        validatePluginBundleJar(bundleMf);
        for (PluginManifest pluginMf : bundleMf.getPlugins()) {
          validatePluginInterfaces(pcl, pluginMf);
        }
        bundleMfs.add(bundleMf);
      }
    } catch (IOException e) {
      throw new PluginManagerException(e);
    }
    return bundleMfs;
  }


  public void validatePluginInterfaces(PluginClassLoader pcl, PluginManifest pluginMf)
      throws InvalidPluginException {
    try {
      if (Strings.isNullOrEmpty(pluginMf.getPluginImplementation()) || Strings
          .isNullOrEmpty(pluginMf.getPluginType())) {
        throw new InvalidPluginException("Plugin manifest is invalid: " + pluginMf.getPluginName());
      }
      //ensure that the specified class name can be instantiated and actually has a Plugin base class
      Class<?> clazz = Class.forName(pluginMf.getPluginImplementation(), true, pcl);

      //Validate that the Plugin SDK classes are not packaged inside the plugin jar
      validateMissingPluginSDK(pcl);

      //validate that all interface methods are implemented
      try {
        PluginClass.validatePluginInterface(Plugin.class, clazz);
      } catch (InvalidPluginException e) {
        throw new InvalidPluginException(
            "Plugin interface failure: " + pluginMf.getPluginName() + " : " + e.getMessage(), e);
      } catch (NoClassDefFoundError e) {
        throw new InvalidPluginException(
            "Plugin interface failure: " + pluginMf.getPluginName() + " : " + "Class not found: "
                + e.getMessage(), e);
      }

      Plugin plugin;
      try {
        plugin = Plugin.class.cast(clazz.newInstance());
      } catch (NoSuchMethodError e) {
        throw new InvalidPluginException(
            "Plugin uses missing method: " + pluginMf.getPluginName() + " : " + e.getMessage(), e);
      }
      //verify that the Plugin.getName() method returns the correct name as specified in plugin.json manifest
      if (!plugin.getName().equals(pluginMf.getPluginName())) {
        String error = "Plugin manifest declares name as %s but plugin returns %s";
        error = String.format(error, pluginMf.getPluginName(), plugin.getName());
        throw new InvalidPluginException(error);
      }

      //verify that the implementation class is actually of the interface type specified in the plugin.json
      //manifest (e.g. CONNECTOR, etc)
      boolean validClass = false;
      PluginClass pluginIf = null;
      for (final PluginClass pluginClass : PluginClass.values()) {
        if (pluginClass.getPluginClass().isAssignableFrom(clazz)) {
          //the first matching plugin interface must be the one declared in the manifest
          if (!pluginClass.getPluginName().equals(pluginMf.getPluginType())) {
            String error = "Plugin declares it implements pluginType: %s but actually implements %s";
            error =
                String.format(error, pluginMf.getPluginType(), pluginClass.getPluginName());
            throw new InvalidPluginException(error);
          }
          validClass = true;
          pluginIf = pluginClass;
          break;
        }
      }
      if (!validClass) {
        throw new InvalidPluginException(
            pluginMf.getPluginImplementation() + " does not implement valid plugin interface");
      }
      if (pluginIf != null) {
        //all plugin implementation classes inherit from the base Plugin interface and also from one of
        //the sub-interfaces found in PluginClass. This block ensures that the specific subinterface methods are
        // implemented as well
        //e.g. for a SCHEDULER plugin, validate that all of the methods in "SchedulerPlugin" are implemented
        PluginClass.validatePluginInterface(pluginIf.getPluginClass(), clazz);
      }
    } catch (NoClassDefFoundError e) {
      // built-in plugins cannot be loaded here, so give a meaningful error message for this specific case
      if (e.getMessage().contains("com/quanoren/ensemble/plugins/BuiltInPlugin")) {
        throw new InvalidPluginException(
            "The plugin test harness does not support 'built-in' plugins");
      }
      throw new InvalidPluginException(e);
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      throw new InvalidPluginException(e);
    }
  }


  /**
   * Calls the given plugin's getDefaultConfig() method to retrieve the default config and ensure that is is valid.
   * Also calls plugin's build() method and validateConfig() of the newly built plugin before and after build().
   * @param pluginCallback the plugin callback to be passed in to the built plugin
   * @return @Plugin that was created by build(). for tests that may want to operate on this plugin
   * afterwards
   *
   * @throws InvalidPluginException in case the plugin's implementation is missing or it is unable to create a valid
   *                                default config.
   */
  public Plugin validatePluginInstance(PluginCallback pluginCallback, PluginClassLoader pcl,
      PluginManifest pluginMf,
      PluginConfig pluginConfig) throws InvalidPluginException {
    try {
      if (Strings.isNullOrEmpty(pluginMf.getPluginImplementation()) || Strings
          .isNullOrEmpty(pluginMf.getPluginType())) {
        throw new InvalidPluginException("Plugin manifest is invalid: " + pluginMf.getPluginName());
      }
      //ensure that the specified class name can be instantiated and actually has a Plugin base class
      Class<?> clazz = Class.forName(pluginMf.getPluginImplementation(), true, pcl);

      Plugin plugin;
      PluginConfig defaultConfig;
      try {
        plugin = Plugin.class.cast(clazz.newInstance());
        defaultConfig = plugin.getDefaultConfig();
      } catch (NoSuchMethodError e) {
        throw new InvalidPluginException(
            "Plugin uses missing method: " + pluginMf.getPluginName() + " : " + e.getMessage(), e);
      }
      //verify that the default config isn't null
      if (defaultConfig == null) {
        throw new InvalidPluginException(
            "Plugin getDefaultConfig method cannot return null: " + pluginMf.getPluginName());
      }

      //ensure the config passes the validation before building the plugin
      try {
        plugin.validateConfig(pluginConfig);
      } catch (ConfigurationException e) {
        throw new InvalidPluginException(
            "Plugin.validateConfig() fails using the specified config before build(): " + e
                .getMessage() + ": " + pluginMf.getPluginName(), e);
      }

      Plugin configuredPlugin = plugin.build(pluginConfig, pluginCallback);
      if (configuredPlugin == null) {
        throw new InvalidPluginException(
            "Plugin.build() method cannot return null: " + pluginMf.getPluginName());
      }

      //verify that the built plugin is valid
      try {
        configuredPlugin.validateConfig(pluginConfig);
      } catch (ConfigurationException e) {
        throw new InvalidPluginException(
            "Plugin.validateConfig() fails using the specified config after build(): " + e
                .getMessage() + ": " + pluginMf.getPluginName(), e);
      }
      return configuredPlugin;
    } catch (ClassNotFoundException | ConfigurationException | InstantiationException | IllegalAccessException e) {
      throw new InvalidPluginException(e);
    }
  }

  /**
   * Verifies that the HCI Plugin SDK is not found inside plugin jar files.
   * <p>
   * If the plugin classloader loads the Plugin interface through a different classloader than the one which
   * loaded it here, the SDK was packaged inside the plugin jar.
   *
   * @throws InvalidPluginException in case any of the SDK classes are found inside the plugin jar.
   */
  private void validateMissingPluginSDK(ClassLoader pcl) throws InvalidPluginException {
    try {
      Class<?> pluginClass = pcl.loadClass(Plugin.class.getName());
      if (pluginClass != null) {
        ClassLoader pluginInterfaceClassloader = Plugin.class.getClassLoader();
        ClassLoader pluginClassloader = pluginClass.getClassLoader();
        if (!pluginClassloader.equals(pluginInterfaceClassloader)) {
          throw new InvalidPluginException("Plugin jar file incorrectly "
              + "contains the HCI Plugin SDK. Please ensure that the HCI Plugin SDK is a compile-time"
              + " dependency only.");
        }
      }
    } catch (ClassNotFoundException e) {
      //the plugin pcl doesn't know about the Plugin interface, so the SDK is not packaged in the jar
    }
  }

  private void validatePluginBundleJar(final PluginBundleManifest bundle)
      throws InvalidPluginException {
    if (Strings.isNullOrEmpty(bundle.getBundleName())) {
      throw new InvalidPluginException("Missing bundle name in manifest");
    }

    if (Strings.isNullOrEmpty(bundle.getDisplayName())) {
      throw new InvalidPluginException("Missing bundle display name in manifest");
    }

    if (Strings.isNullOrEmpty(bundle.getVersion())) {
      throw new InvalidPluginException("Missing bundle version in manifest");
    }

    for (PluginManifest mf : bundle.getPlugins()) {
      if (Strings.isNullOrEmpty(mf.getPluginType())) {
        throw new InvalidPluginException("Missing plugin type in manifest");
      }

      if (Strings.isNullOrEmpty(mf.getPluginImplementation())) {
        throw new InvalidPluginException("Missing plugin implementation in manifest");
      }

      if (Strings.isNullOrEmpty(mf.getPluginName())) {
        throw new InvalidPluginException("Missing plugin name in manifest");
      }
    }
  }

  private PluginBundleManifest parsePluginBundle(InputStream in)
      throws UnsupportedEncodingException {
    InputStreamReader is = new InputStreamReader(in, "UTF-8");
    return EnsembleGsonHelper.fromJson(is, PluginBundleManifest.class);
  }
}
