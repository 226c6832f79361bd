package com.quanoren.ensemble.plugins;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.quanoren.ensemble.index.plugins.IndexPlugin;
import com.quanoren.ensemble.notification.NotifierPlugin;
import com.quanoren.ensemble.plugins.exception.InvalidPluginException;
import com.quanoren.ensemble.queue.QueuePlugin;
import com.quanoren.ensemble.scheduler.SchedulerPlugin;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.stage.StagePlugin;
import com.quanoren.ensemble.security.identity.plugins.IdentityProviderPlugin;
import com.quanoren.ensemble.update.UpdatePlugin;
import com.quanoren.ensemble.update.Versions;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

/**
 * Enum containing HCI plugin classes
 */
public enum PluginClass {
  CONNECT(ConnectorPlugin.class),
  INDEX(IndexPlugin.class),
  NOTIFICATION(NotifierPlugin.class),
  SCHEDULER(SchedulerPlugin.class),
  STAGE(StagePlugin.class),
  QUEUE(QueuePlugin.class),
  IDENTITY(IdentityProviderPlugin.class),
  UPDATE(UpdatePlugin.class);

  private final Class<? extends Plugin> pluginClass;

  PluginClass(Class<? extends Plugin> pluginClass) {
    this.pluginClass = pluginClass;
  }

  public Class<? extends Plugin> getPluginClass() {
    return pluginClass;
  }

  /**
   * @return the canonical name of the plugin class. e.g. "com.quanoren.ensemble.index.plugins.IndexPlugin"
   */
  public String getPluginName() {
    return pluginClass.getCanonicalName();
  }

  /**
   * Returns the corresponding {@link PluginClass} which corresponds with the input string
   * @param pluginString an input string
   * @return the matching {@link PluginClass} or null if one can not be found.
   */
  public static PluginClass getPlugin(String pluginString) {
    for (final PluginClass plugin : PluginClass.values()) {
      if (plugin.getPluginName().equals(pluginString)) {
        return plugin;
      }
    }
    return null;
  }

  /**
   * Verifies that a plugin implementation class properly implements all of the required (non-default) methods
   * of the given plugin interface.
   * <p>
   * Methods are matched by name, return type and parameter types. Methods declared by the implementation class
   * itself and by its superclasses which are assignable to the interface are taken into account.
   *
   * @param pluginInterface
   *      the plugin class interface e.g. NotifierPlugin. It should be one of the predefined interfaces
   * @param pluginImplementation
   *      the plugin implementation class
   * @throws InvalidPluginException in case the plugin has missing methods
   */
  public static void validatePluginInterface(final Class<?> pluginInterface,
      final Class<?> pluginImplementation)
      throws InvalidPluginException {

    //start out with the full list of interface methods of the plugin
    List<Method> pluginMethods = Lists.newArrayList(pluginInterface.getDeclaredMethods());
    // default methods do not need to be implemented, so filter them out
    pluginMethods.removeIf(m -> m.isDefault());
    //iterate through all plugin implementation methods and remove those matching interface methods which
    //the plugin implementation does match (method signature + name + return type check)
    for (Method method : pluginImplementation.getDeclaredMethods()) {
      pluginMethods.removeIf(m ->
          Objects.equals(m.getName(), method.getName())
              && Objects.equals(m.getReturnType(), method.getReturnType())
              && paramsEquals(m.getParameterTypes(), method.getParameterTypes()));
    }

    Class<?> parent = pluginImplementation.getSuperclass();
    while (pluginInterface.isAssignableFrom(parent)) {
      //remove methods which are implemented in a superclass of the plugin implementation
      for (Method method : parent.getDeclaredMethods()) {
        pluginMethods.removeIf(m ->
            Objects.equals(m.getName(), method.getName())
                && Objects.equals(m.getReturnType(), method.getReturnType())
                && paramsEquals(m.getParameterTypes(), method.getParameterTypes()));
      }
      //climb up the ladder to check all of the superclasses since the implementation class may have
      //a specific class hierarchy (and implements many methods in their own abstract base classes).
      parent = parent.getSuperclass();
    }
    //if there are any remaining methods the plugin fails validation by not implementing all methods
    //of the interface
    if (!pluginMethods.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      sb.append("Plugin '").append(pluginImplementation.getCanonicalName())
          .append("' must implement all required methods (v. ").append(Versions.LATEST)
          .append("). Unimplemented methods include:\n")
          .append(Joiner.on("\n").join(pluginMethods));
      throw new InvalidPluginException(sb.toString());
    }
  }

  private static boolean paramsEquals(Class<?>[] params1, Class<?>[] params2) {
    if (params1.length == params2.length) {
      for (int i = 0; i < params1.length; i++) {
        if (params1[i] != params2[i]) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
}
