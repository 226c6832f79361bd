package com.quanoren.ensemble.plugins.filesystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanoren.ensemble.sdk.plugin.test.PluginTestHarness;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Runs the plugin-test harness on the connector bundle that the build makes, the README's way: in a child JVM, with a
 * config that its `-a` made.
 */
public final class ConnectorHarness {

    private ConnectorHarness() {
    }

    /** The bundle jar, which the build writes beside target/classes before the tests run. */
    public static Path bundle() throws URISyntaxException {
        return Paths.get(FileSystemConnectorPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolveSibling("quanoren-connectors.jar");
    }

    /** Runs the harness in dir, which is also its temp folder, and returns what it printed. */
    public static String run(Path dir, String... args) throws IOException, InterruptedException {
        String command = Paths.get(System.getProperty("java.home"), "bin", "java") + " --add-exports java.base/sun.nio.ch=ALL-UNNAMED"
                + " -Djava.io.tmpdir='" + dir + "' -cp '" + System.getProperty("java.class.path") + "' "
                + PluginTestHarness.class.getName() + " " + String.join(" ", args);
        File out = dir.resolve("harness.out").toFile();
        Process process = new ProcessBuilder("sh", "-c", command).directory(dir.toFile())
                .redirectInput(new File("/dev/null")).redirectErrorStream(true).redirectOutput(out).start();
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        String printed = Files.readString(out.toPath());
        assertTrue(process.waitFor(10, TimeUnit.SECONDS), printed);
        return printed;
    }

    /** The entry that `-a -p plugin` generates for the plugin, with its input document's content read from input. */
    public static JsonObject autoConfig(Path dir, String plugin, Path input) throws Exception {
        Path config = dir.resolve("auto.conf");
        run(dir, "-c", Files.writeString(dir.resolve("empty.conf"), "{}").toString(), "-j", bundle().toString(), "-p", plugin, "-a", config.toString());
        JsonObject entry = JsonParser.parseString(Files.readString(config)).getAsJsonObject().getAsJsonArray("configuredPlugins").get(0).getAsJsonObject();
        entry.getAsJsonObject("inputDocument").getAsJsonObject("streams").getAsJsonObject("HCI_content").addProperty("HCI_local-path", input.toString());
        return entry;
    }

    /** Sets the value of each config property of this name, in the plugin's config and in its actions' configs. */
    public static void set(JsonElement element, String name, String value) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> set(e, name, value));
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("required") && name.equals(object.get("name").getAsString())) {
                object.addProperty("value", value);
            }
            object.entrySet().forEach(e -> set(e.getValue(), name, value));
        }
    }

    /** Sets a field of the input document. */
    public static void field(JsonObject entry, String name, String value) {
        JsonArray values = new JsonArray();
        values.add(value);
        entry.getAsJsonObject("inputDocument").getAsJsonObject("fields").add(name, values);
    }

    /** Tests the entry's plugin on the bundle (`-c` a config of this entry alone, `-p` its name). */
    public static String test(Path dir, JsonObject entry) throws Exception {
        JsonObject config = new JsonObject();
        config.add("configuredPlugins", new JsonArray());
        config.getAsJsonArray("configuredPlugins").add(entry);
        Path file = Files.writeString(dir.resolve("test.conf"), config.toString());
        return run(dir, "-c", file.toString(), "-j", bundle().toString(), "-p", entry.get("pluginName").getAsString());
    }
}
