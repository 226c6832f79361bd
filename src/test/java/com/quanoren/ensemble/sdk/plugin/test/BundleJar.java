/*
 * Builds plugin bundle jars for tests. pluginJson produces the descriptor text, listing the tiny
 * connector and stage plugins under a given version and stage type. write packs a descriptor, if
 * one is given, together with both tiny classes' bytecode into a jar. Tests pass an empty version,
 * a stage type, truncated JSON or null to produce the bundles they need.
 */
package com.quanoren.ensemble.sdk.plugin.test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes plugin bundle jars for tests from the tiny test plugins.
 */
public final class BundleJar {
    /**
     * Written as the connector's pluginType in every descriptor.
     */
    public static final String CONNECTOR = "com.quanoren.ensemble.sdk.connector.ConnectorPlugin";
    /**
     * A stage type that callers may pass to pluginJson.
     */
    public static final String STAGE = "com.quanoren.ensemble.sdk.stage.StagePlugin";

    private BundleJar() {
    }

    /** plugin.json of the tiny bundle; the stage is declared with the given type. */
    public static String pluginJson(String version, String stageType) {
        // The parts are joined without escaping, so a version or stage type holding a quote or
        // backslash yields broken JSON.
        return "{\"displayName\":\"Tiny bundle\",\"description\":\"Tiny test plugins\",\"bundleName\":\"tiny\",\"version\":\"" + version
                + "\",\"plugins\":[" + plugin(CONNECTOR, TinyConnectorPlugin.NAME, TinyConnectorPlugin.class) + ","
                + plugin(stageType, TinyStagePlugin.NAME, TinyStagePlugin.class) + "]}";
    }

    private static String plugin(String type, String name, Class<?> impl) {
        return "{\"pluginType\":\"" + type + "\",\"pluginName\":\"" + name + "\",\"pluginImplementation\":\"" + impl.getName() + "\"}";
    }

    /** Writes the tiny plugin classes and, unless null, this plugin.json into the jar. */
    public static Path write(Path jar, String pluginJson) throws IOException {
        // Files.newOutputStream truncates a file already at this path, so a second write replaces
        // the jar.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // With null, the jar holds only the classes and no descriptor at all.
            if (pluginJson != null) {
                out.putNextEntry(new JarEntry("META-INF/plugin/plugin.json"));
                out.write(pluginJson.getBytes(StandardCharsets.UTF_8));
            }
            for (Class<?> cls : new Class<?>[] { TinyConnectorPlugin.class, TinyStagePlugin.class }) {
                // The entry name turns the class name's dots into slashes plus ".class", the
                // layout a class loader over the jar looks up.
                out.putNextEntry(new JarEntry(cls.getName().replace('.', '/') + ".class"));
                // A relative resource name resolves in the class's own package, so this reads the
                // compiled class from the test classpath.
                try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".class")) {
                    in.transferTo(out);
                }
            }
        }
        return jar;
    }
}
