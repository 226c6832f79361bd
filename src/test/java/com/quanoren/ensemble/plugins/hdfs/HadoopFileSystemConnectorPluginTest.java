/*
 * Runs the HDFS connector against a MiniDFSCluster that is started once for the class in this JVM.
 * The connector reaches it over the namenode's HTTP port on localhost. BeforeAll starts the
 * cluster, generates a harness config and patches its host, port and baseFolder /data to match.
 * One test crawls and runs the actions in the child-JVM harness and then checks the files through
 * the cluster's own client. The other builds the plugin here and drives it as a StoragePlugin.
 * AfterAll shuts the cluster down.
 */
package com.quanoren.ensemble.plugins.hdfs;

import static com.quanoren.ensemble.plugins.filesystem.ConnectorHarness.field;
import static com.quanoren.ensemble.plugins.filesystem.ConnectorHarness.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.quanoren.commons.util.GsonHelper;
import com.quanoren.ensemble.plugins.filesystem.ConnectorHarness;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.sdk.plugin.test.PluginTestCallback;
import com.quanoren.ensemble.storage.StorageListItem;
import com.quanoren.ensemble.storage.StoragePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Against a real HDFS: Hadoop's MiniDFSCluster on 127.0.0.1 in this JVM, which the connector reaches over WebHDFS.
 * Tagged: the build runs it apart, with the minicluster on the classpath (pom.xml, surefire).
 */
@Tag("hdfs")
class HadoopFileSystemConnectorPluginTest {
    private static final String NAME = "com.quanoren.ensemble.plugins.hdfs.hadoopFileSystemConnector";
    private static final String INPUT = "from the input document";

    @TempDir
    static Path dir;
    static MiniDFSCluster cluster;
    static FileSystem hdfs;
    static JsonObject generated;

    @BeforeAll
    static void startHdfs() throws Exception {
        // Namenode and datanode storage lives under the class's temp folder.
        cluster = new MiniDFSCluster.Builder(new Configuration(), dir.resolve("hdfs").toFile()).build();
        hdfs = cluster.getFileSystem();
        // The generated entry knows nothing of this cluster, so the set calls after it patch host,
        // port and base folder in every place they occur.
        generated = ConnectorHarness.autoConfig(dir, NAME, Files.writeString(dir.resolve("input.txt"), INPUT));
        set(generated, "hostName", "localhost");
        set(generated, "port", String.valueOf(cluster.getNameNode().getHttpAddress().getPort()));
        set(generated, "baseFolder", "/data");
    }

    @AfterAll
    static void stopHdfs() {
        // Stops the cluster's nodes so that its ports and threads don't outlive the class.
        cluster.shutdown();
    }

    /**
     * Reads a whole file through the cluster's client rather than the connector, so the assertions
     * see what was really stored.
     */
    private static String read(String path) throws IOException {
        try (InputStream in = hdfs.open(new org.apache.hadoop.fs.Path(path))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void job3CrawlsAndRunsTheActionsUnderTheHarness() throws Exception {
        // Seeds two files under /data: report.txt only for the crawl to find, and copy.txt, which
        // the input document names for the actions.
        for (String file : List.of("/data/docs/2024/report.txt", "/data/out/a/copy.txt")) {
            try (OutputStream out = hdfs.create(new org.apache.hadoop.fs.Path(file))) {
                out.write("hello".getBytes(StandardCharsets.UTF_8));
            }
        }
        // A deep copy keeps generated intact for job4, which reads its pluginConfig.
        JsonObject entry = generated.deepCopy();
        field(entry, "HCI_filename", "copy.txt");
        field(entry, "HCI_relativePath", "/out/a/");
        set(entry, "write.base.path", "w");
        set(entry, "output.base.path", "o");
        String log = ConnectorHarness.test(dir, entry); // crawl, then writeFile, delete, outputFile
        // Success without "0 document(s)" means the crawl over /data found the seeded files before
        // the actions ran.
        assertTrue(log.contains("********* Success *********") && !log.contains("0 document(s)"), log);
        // writeFile wrote the input content under /data/w, delete removed /data/out with its
        // emptied folders, and outputFile wrote under /data/o.
        assertEquals(INPUT, read("/data/w/out/a/copy.txt"));
        assertFalse(hdfs.exists(new org.apache.hadoop.fs.Path("/data/out")));
        assertEquals(INPUT, read("/data/o/out/a/copy.txt"));

        // Deleting the last file under a base folder written with a trailing slash keeps the base folder.
        hdfs.create(new org.apache.hadoop.fs.Path("/keep/x/gone.txt")).close();
        set(entry, "baseFolder", "/keep/");
        // These fields now name /keep/x/gone.txt relative to the new base folder.
        field(entry, "HCI_filename", "gone.txt");
        field(entry, "HCI_relativePath", "/x/");
        // asList is a live view, so removeIf leaves delete as the only action in the entry.
        entry.getAsJsonArray("actions").asList().removeIf(action -> !action.getAsJsonObject().get("name").getAsString().equals("delete"));
        assertTrue(ConnectorHarness.test(dir, entry).contains("********* Success *********"));
        // The emptied x folder is removed, but /keep itself, the base folder, stays despite the
        // trailing slash in its setting.
        assertFalse(hdfs.exists(new org.apache.hadoop.fs.Path("/keep/x")));
        assertTrue(hdfs.exists(new org.apache.hadoop.fs.Path("/keep")));
    }

    @Test
    void job4StoresFilesAsAStoragePlugin() throws Exception {
        // The cast needs the connector to implement StoragePlugin; its config already points at
        // the cluster through the patches made in startHdfs.
        StoragePlugin storage = (StoragePlugin) new HadoopFileSystemConnectorPlugin()
                .build(GsonHelper.fromJson(generated.get("pluginConfig").toString(), PluginConfig.class), new PluginTestCallback());
        try (PluginSession session = storage.startSession()) {
            // The stream is closed before the checks, so the write is complete when exists and
            // list run.
            try (OutputStream out = storage.openOutputStream(session, "/store/a.txt")) {
                out.write("stored".getBytes(StandardCharsets.UTF_8));
            }
            assertTrue(storage.exists(session, "/store/a.txt"));
            // list reports names relative to the listed folder: "a.txt", not "/store/a.txt".
            assertEquals(List.of("a.txt"), storage.list(session, "/store").stream().map(StorageListItem::getPath).collect(Collectors.toList()));
            try (InputStream in = storage.openInputStream(session, "/store/a.txt")) {
                assertEquals("stored", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // With the flag true, the non-empty folder goes along with a.txt, as the exists check
            // below confirms.
            storage.delete(session, "/store", true);
            assertFalse(storage.exists(session, "/store"));
        }
    }
}
