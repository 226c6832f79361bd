/*
 * Builds small legacy docker save archives in a temporary folder and merges them with
 * CombineRepository. It reads the result back as a map from entry name to bytes or link target.
 * The tests check the merged manifest.json and repositories, and that every image's layers still
 * hash to its config's diff_ids. They also check that layer content shared between inputs is
 * stored as a file once, and that tag filters pick images. A separate test checks that the main
 * exits with 1 for a missing input. image(), layer() and tar() write the inputs; readTarGz, text
 * and assertImagesComplete inspect the output.
 */
package com.quanoren.ensemble.util.docker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.cli.Options;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main exits the JVM on failure, so the combining runs through {@link CombineRepository} as the main calls it, and
 * the exit code is read from a main started in its own JVM.
 */
class CombineRepositoryMainTest {

    /**
     * One Gson instance reads and writes all the JSON in the archives.
     */
    private static final Gson GSON = new Gson();

    @TempDir
    Path dir;

    /**
     * Two images sharing the "base" layer under the same directory and the "shared" layer under different
     * directories (as docker save names a layer by its parent chain).
     */
    private Path[] twoImages() throws IOException {
        // Layer arguments alternate content and directory name: both images put "base" in
        // directory "base", but "shared" lands in "a-shared" and "b-shared", and beta also holds
        // "extra".
        return new Path[] {
            image("alpha", "base", "base", "shared", "a-shared"),
            image("beta", "base", "base", "extra", "b-extra", "shared", "b-shared")};
    }

    @Test
    void combinesImagesSharingLayers() throws Exception {
        Path[] in = twoImages();
        Path out = dir.resolve("combined.tar.gz");
        // The third argument is the work folder; the check below expects no manifest_ or repo_
        // files left in it.
        new CombineRepository(out.toFile(), Set.of(in), dir).combine();
        try (Stream<Path> left = Files.list(dir)) {
            assertFalse(left.anyMatch(path -> path.getFileName().toString().matches("(manifest|repo)_.*")), "work files are removed");
        }

        Map<String, Object> files = readTarGz(out);
        JsonArray manifest = GSON.fromJson(text(files, "manifest.json"), JsonArray.class);
        assertEquals(2, manifest.size());
        // Each repository maps tag 1 to its top layer's id, the hash of the last directory name:
        // a-shared for alpha, b-shared for beta.
        assertEquals(GSON.fromJson("{'alpha':{'1':'" + id("a-shared") + "'},'beta':{'1':'" + id("b-shared") + "'}}",
            JsonObject.class), GSON.fromJson(text(files, "repositories"), JsonObject.class));
        assertImagesComplete(files, manifest);

        // The shared content sits under two directories in the inputs but must appear only once as
        // a regular file; the other layer path must be a link, which assertImagesComplete follows.
        byte[] shared = layer("shared");
        assertEquals(1, files.values().stream()
            .filter(v -> v instanceof byte[] && Arrays.equals(shared, (byte[]) v)).count());
        // The base layer has the same directory in both inputs but may be written once; a second
        // entry of that name would show up as "#dup" from readTarGz.
        assertEquals(List.of(id("base") + "/layer.tar"), files.keySet().stream()
            .filter(name -> name.startsWith(id("base") + "/layer.tar")).toList());
    }

    @Test
    void tagsSelectImages() throws Exception {
        Path[] in = twoImages();
        Path out = dir.resolve("selected.tar.gz");
        // "gamma:2" matches no input; the result holds beta alone.
        new CombineRepository(out.toFile(), Set.of(in), dir).combine(Set.of("beta:1", "gamma:2"));

        Map<String, Object> files = readTarGz(out);
        JsonArray manifest = GSON.fromJson(text(files, "manifest.json"), JsonArray.class);
        assertEquals(1, manifest.size());
        assertEquals(Set.of("beta"), GSON.fromJson(text(files, "repositories"), JsonObject.class).keySet());
        assertImagesComplete(files, manifest);
        // a-shared is the directory of alpha's own top layer, so none of alpha's unshared data may
        // be written.
        assertFalse(files.keySet().stream().anyMatch(name -> name.startsWith(id("a-shared"))));
    }

    @Test
    void tagsOfOneRepositoryInTwoInputsAreAllKept() throws Exception {
        Path out = dir.resolve("tags.tar.gz");
        // "alpha:2" tags repository alpha with 2, so both inputs share repository alpha and both
        // tags must survive in the merged repositories.
        new CombineRepository(out.toFile(), Set.of(image("alpha", "base", "base"), image("alpha:2", "other", "other")), dir).combine();
        assertEquals(Set.of("1", "2"), GSON.fromJson(text(readTarGz(out), "repositories"), JsonObject.class).getAsJsonObject("alpha").keySet());
    }

    @Test
    void missingInputExitsWithOne() throws Exception {
        // Class path of the compiled main plus the location holding commons-cli Options, enough
        // for the main to start in a child JVM.
        String classPath = Paths.get(CombineRepositoryMain.class.getProtectionDomain().getCodeSource().getLocation()
            .toURI()) + File.pathSeparator + Paths.get(Options.class.getProtectionDomain().getCodeSource().getLocation()
            .toURI());
        // Output and error go to one file, so the message can be checked and shown when an
        // assertion fails.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", classPath, CombineRepositoryMain.class.getName(),
            "-i", dir.resolve("missing.tar.gz").toString(), "-o", dir.resolve("out.tar.gz").toString())
            .redirectErrorStream(true).redirectOutput(dir.resolve("main.out").toFile()).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // Ends the child if it is still running after the wait; assertTrue(ended) then reports the
        // timeout with the captured output.
        p.destroyForcibly();
        String output = Files.readString(dir.resolve("main.out"));
        assertTrue(ended, output);
        assertEquals(1, p.exitValue());
        assertTrue(output.contains("Input path does not exist: " + dir.resolve("missing.tar.gz")), output);
    }

    /** Every manifest entry has its config, and each layer (following links) holds the content of its diff_id. */
    private static void assertImagesComplete(Map<String, Object> files, JsonArray manifest) {
        for (JsonElement entry : manifest) {
            JsonObject config = GSON.fromJson(text(files, entry.getAsJsonObject().get("Config").getAsString()),
                JsonObject.class);
            JsonArray diffIds = config.getAsJsonObject("rootfs").getAsJsonArray("diff_ids");
            JsonArray layers = entry.getAsJsonObject().getAsJsonArray("Layers");
            for (int i = 0; i < layers.size(); i++) {
                // A String value is a symbolic link target, resolved against the link's own folder
                // and normalized, so a target such as ../x/layer.tar names x/layer.tar.
                Path layer = Paths.get(layers.get(i).getAsString());
                Object content = files.get(layer.toString());
                if (content instanceof String) {
                    content = files.get(layer.resolveSibling((String) content).normalize().toString());
                }
                assertTrue(content instanceof byte[], layer + " missing");
                // The layer's bytes must hash to the diff_id at the same position in the config.
                assertEquals(diffIds.get(i).getAsString(), "sha256:" + Hashing.sha256().hashBytes((byte[]) content));
            }
        }
    }

    /**
     * Writes a gzip'd legacy "docker save" archive of one image, tagged "repo:1" or as given; layers are pairs of
     * content and directory.
     */
    private Path image(String repo, String... layers) throws IOException {
        // Appending ":1" and splitting gives [alpha, 1] for "alpha", and [alpha, 2, 1] for
        // "alpha:2", where only the first two parts are used.
        String[] repoTag = (repo + ":1").split(":");
        Map<String, byte[]> entries = new LinkedHashMap<>();
        List<String> layerPaths = new ArrayList<>();
        List<String> diffIds = new ArrayList<>();
        String parent = null;
        for (int i = 0; i < layers.length; i += 2) {
            // A layer's directory is the SHA-256 of its directory name, so equal names give equal
            // directories across images.
            String layerId = id(layers[i + 1]);
            entries.put(layerId + "/VERSION", bytes("1.0"));
            // Each layer's json names the previous layer as parent, forming the chain; the first
            // layer has none.
            entries.put(layerId + "/json", bytes("{\"id\":\"" + layerId + "\""
                + (parent == null ? "" : ",\"parent\":\"" + parent + "\"") + "}"));
            entries.put(layerId + "/layer.tar", layer(layers[i]));
            layerPaths.add(layerId + "/layer.tar");
            // The diff_id is the SHA-256 of the uncompressed layer tar; layer() rebuilds identical
            // bytes on each call.
            diffIds.add("sha256:" + Hashing.sha256().hashBytes(layer(layers[i])));
            parent = layerId;
        }
        byte[] config = bytes("{\"architecture\":\"amd64\",\"os\":\"linux\",\"rootfs\":{\"type\":\"layers\","
            + "\"diff_ids\":" + GSON.toJson(diffIds) + "}}");
        // The config file is named by the hash of its own bytes.
        String configName = Hashing.sha256().hashBytes(config) + ".json";
        entries.put(configName, config);
        Map<String, Object> manifestEntry = new LinkedHashMap<>();
        manifestEntry.put("Config", configName);
        manifestEntry.put("RepoTags", List.of(repoTag[0] + ":" + repoTag[1]));
        manifestEntry.put("Layers", layerPaths);
        entries.put("manifest.json", bytes(GSON.toJson(List.of(manifestEntry))));
        // After the loop, parent holds the top layer's id, which repositories maps the tag to.
        entries.put("repositories", bytes(GSON.toJson(Map.of(repoTag[0], Map.of(repoTag[1], parent)))));

        // Colons are replaced, so "alpha:2" is written as alpha-2.tar.gz and does not collide with
        // alpha.tar.gz.
        Path file = dir.resolve(repo.replace(':', '-') + ".tar.gz");
        try (OutputStream out = new GzipCompressorOutputStream(Files.newOutputStream(file))) {
            tar(entries, out);
        }
        return file;
    }

    private static byte[] layer(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A layer is a tar holding one file, name.txt, whose text is the name.
        tar(Map.of(name + ".txt", bytes(name)), out);
        return out.toByteArray();
    }

    private static void tar(Map<String, byte[]> entries, OutputStream out) throws IOException {
        TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            TarArchiveEntry tarEntry = new TarArchiveEntry(entry.getKey());
            tarEntry.setSize(entry.getValue().length);
            // A fixed mod time keeps the bytes the same whenever the same entries are written,
            // which the diff_id and shared-content checks rely on.
            tarEntry.setModTime(0);
            tarOut.putArchiveEntry(tarEntry);
            tarOut.write(entry.getValue());
            tarOut.closeArchiveEntry();
        }
        // finish writes the tar trailer without closing out, so the caller either closes the gzip
        // stream or keeps the byte buffer.
        tarOut.finish();
    }

    /** Regular files by name as bytes, symbolic links as their target; duplicate regular files are kept apart. */
    private static Map<String, Object> readTarGz(Path file) throws IOException {
        Map<String, Object> files = new HashMap<>();
        try (InputStream in = Files.newInputStream(file);
             TarArchiveInputStream tarIn = new TarArchiveInputStream(new GzipCompressorInputStream(in))) {
            TarArchiveEntry entry;
            while ((entry = tarIn.getNextEntry()) != null) {
                // A second entry with an already seen name is stored as name#dup so duplicates
                // become visible; a third would overwrite that key.
                String name = files.containsKey(entry.getName()) ? entry.getName() + "#dup" : entry.getName();
                // Directories and other entry types are skipped.
                if (entry.isSymbolicLink()) {
                    files.put(name, entry.getLinkName());
                } else if (entry.isFile()) {
                    files.put(name, tarIn.readAllBytes());
                }
            }
        }
        return files;
    }

    private static String text(Map<String, Object> files, String name) {
        return new String((byte[]) files.get(name), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String id(String name) {
        // The hex SHA-256 of the name serves both as layer directory and as the id expected in
        // repositories.
        return Hashing.sha256().hashString(name, StandardCharsets.UTF_8).toString();
    }
}
