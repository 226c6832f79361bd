/*
 * Sets up the Hadoop File System connector as a StoragePlugin and exercises it against one HDFS.
 * The connector's default configuration is copied with only the hostname and port in the "HDFS
 * settings" group replaced by args[0] and args[1]; fewer than two arguments throws
 * ArrayIndexOutOfBoundsException. In one session it writes a small UTF-8 file, checks it exists,
 * lists its directory, reads it back, deletes the directory and reports whether it still exists.
 */
import com.quanoren.ensemble.plugins.hdfs.HadoopFileSystemConnectorPlugin;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.sdk.plugin.test.PluginTestCallback;
import com.quanoren.ensemble.storage.StorageListItem;
import com.quanoren.ensemble.storage.StoragePlugin;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Uses the Hadoop File System connector as a {@link StoragePlugin} on the HDFS whose WebHDFS listens at host:port:
 * writes a file, checks and lists it, reads it back and deletes its directory.
 * Arguments: host port [directory, default /storage-example].
 */
public class HdfsStorageExample {

    public static void main(String[] args) throws Exception {
        HadoopFileSystemConnectorPlugin connector = new HadoopFileSystemConnectorPlugin();
        PluginConfig defaults = connector.getDefaultConfig();
        // The builder starts from the defaults, so every other property keeps its default value.
        PluginConfig config = PluginConfig.builder(defaults)
                .setGroup(ConfigPropertyGroup.builder(defaults.getGroup("HDFS settings"))
                        .addProperty(ConfigProperty.builder(HadoopFileSystemConnectorPlugin.PROPERTY_HOSTNAME).setValue(args[0]))
                        .addProperty(ConfigProperty.builder(HadoopFileSystemConnectorPlugin.PROPERTY_PORT).setValue(args[1])))
                .build();
        // The cast throws ClassCastException if the connector builds something other than a
        // StoragePlugin.
        StoragePlugin storage = (StoragePlugin) connector.build(config, new PluginTestCallback());
        String dir = args.length > 2 ? args[2] : "/storage-example";
        String file = dir + "/hello.txt";
        // try-with-resources closes the session after the last step, including when a step throws.
        try (PluginSession session = storage.startSession()) {
            // Closing the output stream before exists and the read finishes the write first.
            try (OutputStream out = storage.openOutputStream(session, file)) {
                out.write("Hello, HDFS\n".getBytes(StandardCharsets.UTF_8));
            }
            System.out.println("exists " + file + ": " + storage.exists(session, file));
            for (StorageListItem item : storage.list(session, dir)) {
                // Each entry prints its path, then " (directory) " for containers or a space
                // otherwise, then its full path.
                System.out.println("list " + dir + ": " + item.getPath() + (item.isContainer() ? " (directory) " : " ") + item.getFullPath());
            }
            try (InputStream in = storage.openInputStream(session, file)) {
                // print, not println, because the content already ends in a newline.
                System.out.print("read " + file + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The true argument is passed along with the directory itself, not the single file.
            storage.delete(session, dir, true);
            System.out.println("deleted " + dir + ", exists: " + storage.exists(session, dir));
        }
    }
}
