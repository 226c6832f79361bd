package com.quanoren.ensemble.plugins.filesystem;

import static com.quanoren.ensemble.plugins.filesystem.ConnectorHarness.field;
import static com.quanoren.ensemble.plugins.filesystem.ConnectorHarness.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.quanoren.commons.util.GsonHelper;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.sdk.plugin.test.PluginTestCallback;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemConnectorPluginTest {
    /**
     * Passed to the harness as -p, and expected as the prefix of the connector failure message.
     */
    private static final String NAME = "com.quanoren.ensemble.plugins.filesystem.fileSystemConnector";
    /**
     * Content of input.txt, which autoConfig wires in as the input document's content stream, so
     * every file an action writes must hold exactly this text.
     */
    private static final String INPUT = "from the input document";

    /**
     * Shared by all tests: config files, the harness log and input.txt live here, and the harness
     * runs with it as working folder, so a relative baseFolder resolves against it.
     */
    @TempDir
    static Path dir;
    /**
     * Set once in autoConfigure; set and field mutate JSON in place, so tests work on deep copies
     * only.
     */
    static JsonObject generated;
    /**
     * A fresh base per test, so files left by one test never show up in another's crawl.
     */
    @TempDir
    Path base;

    @BeforeAll
    static void autoConfigure() throws Exception {
        // Generating the config costs a child JVM run, so it happens once for the class.
        generated = ConnectorHarness.autoConfig(dir, NAME, Files.writeString(dir.resolve("input.txt"), INPUT));
    }

    private JsonObject entry() throws Exception {
        // Created before every use, so each crawl has at least one document to find.
        Files.writeString(Files.createDirectories(base.resolve("docs/2024")).resolve("report.txt"), "hello");
        // set walks the copy and replaces baseFolder wherever it appears, in the plugin config and
        // in each action's config alike.
        JsonObject entry = generated.deepCopy();
        set(entry, "baseFolder", base.toString());
        return entry;
    }

    @Test
    void job1CrawlsUnderTheHarnessAndFailsOnAMissingBaseFolder() throws Exception {
        JsonObject entry = entry();
        // With the actions removed, only the crawl runs; success plus the absence of "0
        // document(s)" means report.txt was found.
        entry.remove("actions");
        String log = ConnectorHarness.test(dir, entry);
        assertTrue(log.contains("********* Success *********") && !log.contains("0 document(s)"), log);
        set(entry, "baseFolder", base.resolve("missing").toString());
        log = ConnectorHarness.test(dir, entry);
        assertTrue(log.contains("********* FAILED *********")
                && log.contains("Connector plugin failure: " + NAME + ": Specified base folder does not exist or cannot be accessed"), log);
    }

    @Test
    void listsMetadataAndContentWithTheDeclaredDefaultMaxFileSize() throws Exception {
        JsonObject entry = entry();
        set(entry, "maxVisitedFileSize", "");
        // Built in this JVM from the generated pluginConfig with a test callback, so the SDK calls
        // are made directly instead of through the harness.
        ConnectorPlugin plugin = new FileSystemConnectorPlugin()
                .build(GsonHelper.fromJson(entry.get("pluginConfig").toString(), PluginConfig.class), new PluginTestCallback());
        PluginSession session = plugin.startSession();
        // Walks root, then its first container (docs), then that one's first item (2024), then the
        // first document under it, report.txt.
        Document doc = plugin.list(session, plugin.list(session, plugin.listContainers(session, plugin.root(session)).next()).next()).next();
        Path file = base.resolve("docs/2024/report.txt");
        Map<String, String> fields = plugin.getMetadata(session, URI.create(doc.getUri())).getRawMetadata();
        assertEquals(file.toFile().toURI().toString(), fields.get("HCI_URI"));
        // HCI_path is the absolute folder with its leading slash dropped, so base /tmp/b gives
        // "tmp/b/docs/2024/"; HCI_doc_version joins last-modified millis and the size 5 with a
        // space.
        assertEquals(List.of("report.txt", "5", base.toString().substring(1) + "/docs/2024/", "/docs/2024/", file.toFile().lastModified() + " 5"),
                List.of(fields.get("HCI_filename"), fields.get("HCI_size"), fields.get("HCI_path"), fields.get("HCI_relativePath"), fields.get("HCI_doc_version")));
        // Only the presence of these attributes is checked, since their values depend on the host
        // running the test.
        assertTrue(fields.keySet().containsAll(List.of("HCI_mode", "HCI_uid", "HCI_gid", "HCI_modifiedDateMillis", "HCI_accessDateMillis")), fields.toString());
        // The named stream must return exactly the five bytes written by entry().
        try (InputStream in = plugin.openNamedStream(session, doc, "HCI_content")) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void job2RunsTheActionsUnderTheHarness() throws Exception {
        JsonObject entry = entry();
        // This file, holding "old", is the one that the input document fields below name relative
        // to base.
        Files.writeString(Files.createDirectories(base.resolve("out/a")).resolve("copy.txt"), "old");
        field(entry, "HCI_filename", "copy.txt");
        field(entry, "HCI_relativePath", "/out/a/");
        set(entry, "write.base.path", "w");
        set(entry, "output.base.path", "o");
        String log = ConnectorHarness.test(dir, entry); // writeFile, delete, outputFile
        assertTrue(log.contains("********* Success *********"), log);
        // writeFile copied the input content under base/w at the same relative path, and delete
        // removed out/a/copy.txt together with its emptied out folders.
        assertEquals(INPUT, Files.readString(base.resolve("w/out/a/copy.txt")));
        assertFalse(Files.exists(base.resolve("out")));
        assertEquals(INPUT, Files.readString(base.resolve("o/out/a/copy.txt")));

        // Gson's asList is a live view of the array, so removeIf leaves outputFile as the only
        // action in the entry itself.
        entry.getAsJsonArray("actions").asList().removeIf(action -> !action.getAsJsonObject().get("name").getAsString().equals("outputFile"));
        field(entry, "$HCI_operation", "DELETED");
        field(entry, "HCI_relativePath", "/o/out/a/");
        // The DELETED operation and a relative path inside o point this outputFile run at the tree
        // written above.
        log = ConnectorHarness.test(dir, entry);
        assertTrue(log.contains("********* Success *********"), log);
        // The whole o tree must be gone while the writeFile copy under w is left alone.
        assertFalse(Files.exists(base.resolve("o")));
        assertTrue(Files.exists(base.resolve("w/out/a/copy.txt")));

        // a base folder given as a relative path stays when the last file under it is deleted
        Files.writeString(Files.createDirectories(dir.resolve("kept/x")).resolve("gone.txt"), "x");
        set(entry, "baseFolder", "kept");
        // The actions were trimmed earlier, so a fresh copy from generated brings them back before
        // all but delete are removed.
        entry.add("actions", generated.getAsJsonArray("actions").deepCopy());
        entry.getAsJsonArray("actions").asList().removeIf(action -> !action.getAsJsonObject().get("name").getAsString().equals("delete"));
        // Replaces the DELETED operation left from the outputFile run.
        field(entry, "$HCI_operation", "CREATED");
        field(entry, "HCI_filename", "gone.txt");
        field(entry, "HCI_relativePath", "/x/");
        log = ConnectorHarness.test(dir, entry);
        // "kept" resolves against dir, the harness's working folder: x goes with its last file,
        // while kept itself must remain a folder.
        assertTrue(log.contains("********* Success *********") && Files.notExists(dir.resolve("kept/x")) && Files.isDirectory(dir.resolve("kept")), log);
    }
}
