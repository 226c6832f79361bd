/*
 * Checks ConfigHelper.merge, which lays an incoming plugin config over a plugin's defaults. Values
 * come from the incoming config, while the label and type set in the defaults stay. An extra
 * optional property joins, but a required one the defaults lack is dropped. A table group takes
 * exactly the incoming rows, and a group the defaults don't know is dropped. The plain Config
 * overload must give a plain Config with the same groups.
 */
package com.quanoren.ensemble.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.common.collect.ImmutableList;
import com.quanoren.ensemble.sdk.config.Config;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.PropertyGroupType;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import org.junit.jupiter.api.Test;

class ConfigHelperTest {

    /**
     * Returns the builder rather than a built property, so callers can chain setType, setRequired
     * or setUserVisibleName before a group copies it.
     */
    private static ConfigProperty.Builder prop(String name, String value) {
        return ConfigProperty.builder().setName(name).setValue(value);
    }

    /**
     * The varargs are copied into an ImmutableList in the order given, which the Dirs row-order
     * assertion below relies on.
     */
    private static ConfigPropertyGroup.Builder group(String name, ConfigProperty.Builder... props) {
        return new ConfigPropertyGroup.Builder(name, null).setConfigProperties(ImmutableList.copyOf(props));
    }

    /** Job: an incoming config is merged onto the plugin's defaults. */
    @Test
    void mergeTakesIncomingValuesOntoDefaults() {
        // Defaults: Main holds the label for host and the PASSWORD type for pass, Dirs is a
        // single-value table whose one row is /default, and Untouched has no counterpart in
        // incoming.
        PluginConfig defaults = PluginConfig.builder()
                .addGroup(group("Main", prop("host", "localhost").setUserVisibleName("Host"),
                        prop("pass", "").setType(PropertyType.PASSWORD), prop("port", "80")))
                .addGroup(group("Dirs", prop("/default", "")).setType(PropertyGroupType.SINGLE_VALUE_TABLE))
                .addGroup(group("Untouched", prop("keep", "k")))
                .build();
        // Incoming: host gets another type, pass gets a value but no type, extra and the required
        // strict are unknown to the defaults, Dirs lists /a and /b, and Unknown has no default
        // group.
        PluginConfig incoming = PluginConfig.builder()
                .addGroup(group("Main", prop("host", "h1").setType(PropertyType.TEXT_AREA), prop("pass", "s"),
                        prop("extra", "e"), prop("strict", "x").setRequired(true)))
                .addGroup(group("Dirs", prop("/a", ""), prop("/b", "")).setType(PropertyGroupType.SINGLE_VALUE_TABLE))
                .addGroup(group("Unknown", prop("u", "u")))
                .build();

        PluginConfig merged = ConfigHelper.merge(defaults, incoming);

        ConfigProperty host = merged.getProperty("host");
        assertEquals("h1", host.getValue());
        assertEquals("Host", host.getUserVisibleName());
        assertEquals(PropertyType.PASSWORD, merged.getProperty("pass").getType());
        assertEquals("s", merged.getPropertyValue("pass"));
        assertEquals("80", merged.getPropertyValue("port"));
        assertEquals("e", merged.getPropertyValue("extra"));
        // strict is dropped because it is required yet absent from the defaults, while the
        // optional extra was kept.
        assertNull(merged.getProperty("strict"));
        // The table holds exactly the incoming rows in their order, so the default /default row
        // does not survive.
        assertEquals(ImmutableList.of("/a", "/b"),
                merged.getGroup("Dirs").getProperties().stream().map(ConfigProperty::getName).toList());
        assertEquals("k", merged.getPropertyValue("keep"));
        assertNull(merged.getGroup("Unknown"));

        // Casting both arguments selects the Config overload, whose result must be exactly Config,
        // not a PluginConfig, yet hold groups equal to the first merge.
        Config plain = ConfigHelper.merge((Config) defaults, (Config) incoming);
        assertEquals(Config.class, plain.getClass());
        assertEquals(merged.getGroups(), plain.getGroups());
    }
}
