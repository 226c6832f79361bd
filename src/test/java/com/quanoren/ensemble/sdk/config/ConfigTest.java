/*
 * Covers the SDK's config model. It checks how validateConfig treats required values and how the
 * harness config survives a JSON round trip through GsonHelper. It also checks first-match lookups
 * by name, with defaults standing in for empty values, and how builders copy a shared group
 * builder and replace groups by name. The config helper and the shared TABLE builder give the
 * tests one Main group plus a table.
 */
package com.quanoren.ensemble.sdk.config;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.quanoren.commons.util.GsonHelper;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.test.PluginTestConfig;
import com.quanoren.ensemble.sdk.plugin.test.model.ConfiguredPlugin;

import org.junit.jupiter.api.Test;

class ConfigTest {

    /**
     * A static builder shared across tests; the builder test proves that adding it to a config
     * copies it, so rows added there never reach TABLE.
     */
    static final ConfigPropertyGroup.Builder TABLE = new ConfigPropertyGroup.Builder("Dirs", "d")
            .setType(PropertyGroupType.SINGLE_VALUE_TABLE)
            .setOptions(ImmutableList.of("Directory"))
            .setPropertyVisibilityTrigger("Main", "filter", "white");

    /**
     * host is required, password has the PASSWORD type, and filter is a radio whose visibility
     * follows host, so callers vary only the two values.
     */
    static PluginConfig config(String host, String password) {
        return PluginConfig.builder()
                .addGroup(new ConfigPropertyGroup.Builder("Main", null).setConfigProperties(ImmutableList.of(
                        ConfigProperty.builder().setName("host").setValue(host).setRequired(true),
                        ConfigProperty.builder().setName("password").setValue(password).setType(PropertyType.PASSWORD),
                        ConfigProperty.builder().setName("filter").setType(PropertyType.RADIO)
                                .setOptions(ImmutableList.of("none", "white")).setValue("white")
                                .setPropertyVisibilityTrigger("host", "h"))))
                .addGroup(TABLE)
                .build();
    }

    /** Job: a plugin's validateConfig refuses a config that lacks a value its defaults require. */
    @Test
    void validateConfigRefusesMissingRequiredValue() {
        // Defaults with an empty host; what validation checks here is host's required flag.
        PluginConfig defaults = config("", null);
        // An empty password passes, since that property is not required.
        assertDoesNotThrow(() -> PluginConfig.validateConfig(defaults, config("h", "")));
        // A host of a single space is refused, so whitespace-only counts as missing.
        assertThrows(ConfigurationException.class, () -> PluginConfig.validateConfig(defaults, config(" ", "p")));
        // Both a null config and one with no groups are refused rather than passing.
        assertThrows(ConfigurationException.class, () -> PluginConfig.validateConfig(defaults, null));
        assertThrows(ConfigurationException.class,
                () -> PluginConfig.validateConfig(defaults, PluginConfig.builder().build()));
    }

    /** Job: the harness's config file (written and read with plain Gson) gives back the same plugin config. */
    @Test
    void pluginTestConfigJsonRoundTrips() {
        PluginConfig pluginConfig = config("h", "p");
        PluginTestConfig written = PluginTestConfig.builder().setConfiguredPlugins(ImmutableSet.of(
                ConfiguredPlugin.builder().setPluginName("plug").setPluginConfig(pluginConfig).build())).build();

        // Equality after the round trip needs every part to survive the pretty JSON, including
        // types, options and visibility triggers.
        PluginTestConfig read = GsonHelper.fromJson(GsonHelper.toPrettyJson(written), PluginTestConfig.class);

        PluginConfig readConfig = read.getConfiguredPlugins().iterator().next().getPluginConfig();
        assertEquals(pluginConfig, readConfig);
        assertEquals(PropertyType.PASSWORD, readConfig.getProperty("password").getType());
        // copy().build() must also reproduce an equal config.
        assertEquals(pluginConfig, readConfig.copy().build());
    }

    @Test
    void lookupsTakeFirstMatchAndDefaultsReplaceEmptyValues() {
        PluginConfig config = PluginConfig.builder()
                .addGroup(ConfigPropertyGroup.builder("A", null).addProperty(ConfigProperty.builder().setName("x").setValue("")))
                .addGroup(ConfigPropertyGroup.builder("B", null).addProperty(ConfigProperty.builder().setName("x").setValue("b")))
                .build();
        // Both groups hold x; the lookup returns the very instance from A, the first group added.
        assertSame(config.getGroup("A").getProperty("x"), config.getProperty("x"));
        // x in A is empty, so the default wins, and B's "b" is never consulted.
        assertEquals("d", config.getPropertyValueOrDefault("x", "d"));
        assertEquals("d", config.getPropertyValueOrDefault("missing", "d"));
        // With no default given, a missing name yields null.
        assertEquals(null, config.getPropertyValue("missing"));
    }

    @Test
    void buildersCopySharedGroupsAndReplaceByName() {
        // The property is added to the config builder's own group list next, so addGroup must have
        // taken a copy of TABLE.
        PluginConfig.Builder builder = PluginConfig.builder().addGroup(TABLE);
        // getBuilderPropertyGroups exposes the builder's live group builders, so this edit reaches
        // the built config.
        builder.getBuilderPropertyGroups().get(0).addProperty(ConfigProperty.builder().setName("/a"));
        // There is no group named Other yet, so setGroup appends it after Dirs.
        builder.setGroup(new ConfigPropertyGroup.Builder("Other", null));
        PluginConfig config = builder.build();

        assertEquals(0, TABLE.getProperties().size());
        assertEquals(ImmutableList.of("Dirs", "Other"), config.getGroups().stream().map(ConfigPropertyGroup::getName).toList());
        assertEquals(1, config.getGroup("Dirs").getProperties().size());

        // The copy already holds /a, and adding /a again replaces it by name, as the count of 1
        // below shows.
        ConfigPropertyGroup.Builder replaced = config.getGroup("Dirs").copy()
                .addProperty(ConfigProperty.builder().setName("/a").setValue("v"));
        // A group named Dirs already exists, so setGroup replaces it in place and the count stays
        // at 2.
        PluginConfig updated = config.copy().setGroup(replaced).build();
        assertEquals(2, updated.getGroups().size());
        assertEquals("v", updated.getPropertyValue("/a"));
        assertEquals(1, updated.getGroup("Dirs").getProperties().size());
    }
}
