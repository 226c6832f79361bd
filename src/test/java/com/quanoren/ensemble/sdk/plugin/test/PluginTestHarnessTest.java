/*
 * Tests the plugin test harness end to end by launching it as a separate java process through sh,
 * giving it command-line flags and config files, and asserting on the combined text it prints. A
 * bundle jar of the two tiny plugins is written once before any test runs and is shared by all of
 * them. The static temp directory holds that jar along with every generated config, output log and
 * keystore. run() builds the command, waits up to 60 seconds and rewrites simple-logger lines to
 * "LEVEL message" so assertions can match on level. config() writes configs whose connector failAt
 * and certPort and whose stage field decide which failures the harness is expected to report.
 */
package com.quanoren.ensemble.sdk.plugin.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.commons.util.GsonHelper;
import com.quanoren.ensemble.sdk.plugin.test.model.ConfiguredPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the harness as its users do: in a child JVM with no terminal, on a bundle jar of the tiny test plugins.
 */
class PluginTestHarnessTest {
    /**
     * Class names matched against the harness's per-class PASSED and FAILED lines, and, with dots
     * turned into slashes, against the class-file paths in the resource dump.
     */
    private static final String CONNECTOR_CLASS = TinyConnectorPlugin.class.getName();
    private static final String STAGE_CLASS = TinyStagePlugin.class.getName();

    @TempDir
    static Path dir;
    /**
     * Path of the shared bundle jar, set once by bundle() and passed as -j by most tests.
     */
    static String jar;

    @BeforeAll
    static void bundle() throws IOException {
        jar = BundleJar.write(dir.resolve("bundle.jar"), BundleJar.pluginJson("1.0.0.0", BundleJar.STAGE)).toString();
    }

    @Test
    void job1UsageHelpAndRefusal() throws Exception {
        // With no arguments only the short usage is printed, not the command list; -h adds the
        // command list, and -h with -c also adds the config file format.
        String usage = run();
        assertTrue(usage.startsWith("usage: plugin-test [-a <path to output file>]"), usage);
        assertFalse(usage.contains("Available commands:"));
        String help = run("-h");
        assertTrue(help.contains("Available commands:") && !help.contains("Configuration File Format:"), help);
        assertTrue(run("-h", "-c", "x").contains("Configuration File Format:"));
        // -a without -j is refused with an error message followed by the usage.
        String refused = run("-a");
        assertTrue(refused.contains("Error: Must specify jar file to auto-configure") && refused.contains("usage: plugin-test"), refused);
    }

    @Test
    void job2AutoConfigureWritesAConfigThatReadsBack() throws Exception {
        // A config with no plugins; auto-configure fills out.conf from the plugins found in the
        // jar.
        Path empty = Files.writeString(dir.resolve("empty.conf"), "{}");
        Path out = dir.resolve("out.conf");
        assertTrue(run("-j", jar, "-a", out.toString(), "-c", empty.toString()).contains("*** Generated automatic config file ***"));
        PluginTestConfig config = GsonHelper.fromJson(Files.readString(out), PluginTestConfig.class);
        // One entry per tiny plugin, each with its default config and a generated input document
        // whose HCI_URI holds the test document URI.
        assertEquals(2, config.getConfiguredPlugins().size());
        for (ConfiguredPlugin plugin : config.getConfiguredPlugins()) {
            boolean connector = plugin.getPluginName().equals(TinyConnectorPlugin.NAME);
            assertEquals(connector ? new TinyConnectorPlugin().getDefaultConfig() : new TinyStagePlugin().getDefaultConfig(), plugin.getPluginConfig());
            assertTrue(plugin.getInputDocument().getFields().get("HCI_URI").contains("https://testDocument.example.com/testDocument1"));
            // For the connector, compares "echo" with the name of its first action; for the stage,
            // compares null with its whole action list, so the stage must get no actions.
            assertEquals(connector ? "echo" : null, connector ? plugin.getActions().get(0).getName() : plugin.getActions());
        }
        // Both the generated config and the empty one must run to success.
        assertTrue(run("-j", jar, "-c", out.toString()).contains("********* Success *********"));
        assertTrue(run("-j", jar, "-c", empty.toString()).contains("********* Success *********"));
        // Printed as the file would hold it: missing values filled in, a '%' kept as it is.
        Path percent = Files.writeString(dir.resolve("percent.conf"), "{\"configuredPlugins\":[{\"pluginName\":\"other\",\"pluginConfig\":"
                + "{\"groups\":[{\"name\":\"G\",\"properties\":[{\"name\":\"rate\",\"value\":\"50%\"},{\"name\":\"blank\"}]}]}}]}");
        // Here -a is given no path, so the config is printed instead of written; the check pins
        // the pretty-printed layout, with the blank property's filled-in value on its own line
        // indented 16 spaces.
        String printed = run("-j", jar, "-a", "-c", percent.toString());
        assertTrue(printed.contains("\"value\": \"50%\"") && printed.contains("\"name\": \"blank\",\n                \"value\": \"\""), printed);
    }

    @Test
    void job3ResourceDump() throws Exception {
        // config("", "", "seen") is the all-passing setup: no failAt, no certPort, stage field
        // "seen". With -r the manifest must be found inside the jar as a jar:file URL, and no
        // lookup may be reported MISSING.
        String out = run("-r", "-j", jar, "-c", config("", "", "seen"));
        assertTrue(out.contains("Scanning: META-INF/plugin/plugin.json\nINFO Found: jar:file:" + jar + "!/META-INF/plugin/plugin.json"), out);
        assertTrue(out.contains("Scanning: " + CONNECTOR_CLASS.replace('.', '/') + ".class") && out.endsWith("*** Complete ***\n"), out);
        assertFalse(out.contains("MISSING"));
    }

    @Test
    void job4ConnectorCrawlActionsAndSummary() throws Exception {
        String out = run("-j", jar, "-c", config("", "", "seen"));
        // Each step of a passing run must appear: manifest check, connector test, root and list,
        // the stream comparison, the action, and the final banner.
        for (String step : new String[] { "[PASSED] Verify plugin bundle manifest(s)", "[PASSED] " + CONNECTOR_CLASS,
                "Testing ConnectorPlugin.test", "Testing ConnectorPlugin.root", "Testing ConnectorPlugin.list",
                "Successfully compared Document streams from: getMetadata vs. list", "Successfully read document stream",
                "Testing DocumentActionProcessor.executeAction", "********* Success *********" }) {
            assertTrue(out.contains(step), step + " in\n" + out);
        }
        // failAt "test" plus an empty stage field gives two errors: the connector's test() failure
        // and the stage's missing required "field", caught by validateConfig before build().
        out = run("-j", jar, "-c", config("test", "", ""));
        assertTrue(out.contains("********* FAILED *********\nERROR Found 2 error(s):"), out);
        assertTrue(out.contains("[FAILED] Using plugin instance: " + CONNECTOR_CLASS));
        assertTrue(out.contains(". Connector plugin failure: " + TinyConnectorPlugin.NAME + ": test() failed as configured"), out);
        assertTrue(out.contains(". Plugin.validateConfig() fails using the specified config before build(): Missing value for required property: field"));
        // With -p only the connector runs, so the action failure is the single error reported.
        out = run("-j", jar, "-c", config("action", "", "seen"), "-p", TinyConnectorPlugin.NAME);
        assertTrue(out.contains("********* FAILED *********\nERROR Found 1 error(s):") && out.contains("ERROR     Connector plugin failure: "
                + TinyConnectorPlugin.NAME + ": executeAction failed as configured"), out);
    }

    @Test
    void aFatalFailureIsCountedOnce() throws Exception {
        // root() returning null stops the crawl, yet the error count must stay at one.
        String out = run("-j", jar, "-c", config("root", "", "seen"));
        assertTrue(out.contains("Found 1 error(s):\nERROR \nERROR     Root document returned was null"), out);
    }

    @Test
    void anActionIsRetriedTrustingTheCertificate() throws Exception {
        // The same password is passed to keytool as -storepass and used to load the keystore; the
        // two must match.
        char[] password = "secret".toCharArray();
        Path keys = dir.resolve("keys.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-alias", "server").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // A server-side context: key managers from the keystore, default trust managers and
        // default randomness.
        context.init(keyManagers.getKeyManagers(), null, null);
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Accepts connections and completes handshakes so the harness can read the server
            // certificate; once try-with-resources closes the server, accept throws and the loop
            // ends.
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    try (SSLSocket socket = (SSLSocket) server.accept()) {
                        socket.startHandshake();
                    } catch (IOException e) {
                        // closed, or a client gone
                    }
                }
            });
            // Daemon, so the accept thread cannot keep the test JVM alive.
            accept.setDaemon(true);
            accept.start();
            // With certPort set, executeAction throws a certificate exception until the callback
            // has an SSLContext; the harness is expected to retry after trusting the certificate,
            // and then succeed.
            String out = run("-j", jar, "-c", config("", Integer.toString(server.getLocalPort()), "seen"), "-p", TinyConnectorPlugin.NAME);
            assertTrue(out.contains("Testing DocumentActionProcessor.executeAction after trusting certificate"), out);
            assertTrue(out.contains("********* Success *********"), out);
        }
    }

    @Test
    void job5StageProcessesTheInputDocument() throws Exception {
        // The stage-only run must log the comparison of input and output, the added field seen
        // with [yes], one output document, and then PASSED.
        String out = run("-j", jar, "-c", config("", "", "seen"), "-p", TinyStagePlugin.NAME);
        assertTrue(out.contains("Testing StagePlugin.process\nDEBUG Comparing input document field(s) and stream(s) with output document\n"
                + "DEBUG Field added: seen: [yes]\nDEBUG Iterator returned 1 document(s)\nINFO [PASSED] " + STAGE_CLASS), out);
        assertFalse(out.contains("Discovered a connector plugin"));
    }

    @Test
    void job6OnePluginByNameOrNotFound() throws Exception {
        String out = run("-j", jar, "-c", config("", "", "seen"), "-p", TinyConnectorPlugin.NAME);
        assertTrue(out.contains("Discovered a connector plugin") && out.contains("********* Success *********"), out);
        assertFalse(out.contains("Discovered a stage plugin"));
        // An unknown name fails at manifest parsing and counts as exactly one error.
        out = run("-j", jar, "-c", config("", "", "seen"), "-p", "nosuch");
        assertTrue(out.contains("[FAILED] Parse plugin manifests") && out.contains("Found 1 error(s):\nERROR \n"
                + "ERROR     Plugin 'nosuch' was not found in the specified jar file"), out);
    }

    @Test
    void job7BadBundlesAreRefused() throws Exception {
        String conf = config("", "", "seen");
        // A null manifest argument makes a jar without META-INF/plugin/plugin.json.
        String out = run("-j", BundleJar.write(dir.resolve("nojson.jar"), null).toString(), "-c", conf);
        assertTrue(out.contains("[FAILED] Verify plugin bundle manifest(s)") && out.contains("Failed to find plugin manifest: META-INF/plugin/plugin.json"), out);
        // A non-numeric bundle version must be rejected.
        out = run("-j", BundleJar.write(dir.resolve("badversion.jar"), BundleJar.pluginJson("one", BundleJar.STAGE)).toString(), "-c", conf);
        assertTrue(out.contains("********* FAILED *********") && out.contains("Invalid plugin bundle version format: \"one\""), out);
        // The manifest declares CONNECTOR while the bundled plugin is the stage.
        out = run("-j", BundleJar.write(dir.resolve("badtype.jar"), BundleJar.pluginJson("1.0.0.0", BundleJar.CONNECTOR)).toString(), "-c", conf);
        assertTrue(out.contains("[FAILED] Analyzing plugin: " + STAGE_CLASS) && out.contains("Plugin declares it implements pluginType: "
                + BundleJar.CONNECTOR + " but actually implements " + BundleJar.STAGE), out);
    }

    /** Writes a config of both tiny plugins, with the connector's failAt and certPort and the stage's field. */
    private static String config(String failAt, String certPort, String field) throws IOException {
        // Single quotes keep the JSON readable and are swapped for double quotes after formatting,
        // so a single quote in any value would also turn into a double quote. The placeholders
        // take, in order: connector name, failAt, certPort, stage name, field. Only the connector
        // gets the echo action.
        String json = "{'configuredPlugins':[{'pluginName':'%s','pluginConfig':{'groups':[{'name':'Settings','properties':["
                + "{'name':'text','value':'hi'},{'name':'failAt','value':'%s'},{'name':'certPort','value':'%s'}]}]},"
                + "'inputDocument':{'fields':{'title':['x']},'streams':{}},'actions':[{'name':'echo'}]},"
                + "{'pluginName':'%s','pluginConfig':{'groups':[{'name':'Settings','properties':[{'name':'field','value':'%s'}]}]},"
                + "'inputDocument':{'fields':{'title':['x']},'streams':{}}}]}";
        // Each call gets a fresh, unique file, so several configs written in one test never
        // overwrite each other.
        Path file = Files.createTempFile(dir, "plugin-test", ".conf");
        return Files.writeString(file, String.format(json, TinyConnectorPlugin.NAME, failAt, certPort, TinyStagePlugin.NAME, field)
                .replace('\'', '"')).toString();
    }

    /** Runs the harness in a child JVM; returns what it printed, SLF4J lines as "LEVEL message". */
    private static String run(String... args) throws IOException, InterruptedException, URISyntaxException {
        // Its temp files (the generated input document's content, among others) stay in the test's directory.
        StringBuilder command = new StringBuilder("'" + Paths.get(System.getProperty("java.home"), "bin", "java") + "' --add-exports java.base/sun.nio.ch=ALL-UNNAMED -Dorg.slf4j.simpleLogger.defaultLogLevel=debug")
                .append(" -Djava.io.tmpdir='").append(dir).append("' -cp '").append(classPath()).append("' ").append(PluginTestHarness.class.getName());
        // Each argument is wrapped in single quotes so sh passes it through as one word, spaces
        // included.
        for (String arg : args) {
            command.append(" '").append(arg).append('\'');
        }
        // Stdout and stderr both land in this file, so log lines and plain prints are read back
        // together.
        Path log = Files.createTempFile(dir, "harness", ".out");
        // Input from /dev/null gives the child no terminal input; its working directory is the
        // temp directory.
        Process process = new ProcessBuilder("sh", "-c", command.toString()).directory(dir.toFile())
                .redirectInput(new File("/dev/null")).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Kills a child that hung, and does nothing if it has already ended; the log is read
        // before asserting, so a timeout failure still shows what was printed.
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        process.destroyForcibly();
        String out = Files.readString(log);
        assertTrue(ended, out);
        // Drops carriage returns and, at each line start, rewrites the simple-logger prefix:
        // "[main] INFO some.Logger - Scanning" becomes "INFO Scanning".
        return out.replace("\r", "").replaceAll("(?m)^\\[main\\] (\\w+) \\S+ - ", "$1 ");
    }

    /** The test class path; a launcher that adds the tests through its own class loader is asked for its entries too. */
    private static String classPath() throws URISyntaxException {
        // The system class path goes in as one already-joined entry; the loader's URLs are then
        // turned into file paths and appended.
        List<String> entries = new ArrayList<>(List.of(System.getProperty("java.class.path")));
        if (PluginTestHarnessTest.class.getClassLoader() instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) PluginTestHarnessTest.class.getClassLoader()).getURLs()) {
                entries.add(Paths.get(url.toURI()).toString());
            }
        }
        return String.join(File.pathSeparator, entries);
    }
}
