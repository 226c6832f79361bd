/*
 * Merges several gzip-compressed Docker image tar archives into one output archive, optionally
 * limited to a set of repo:tag names. combine first reads every input in parallel through
 * createDockerImage, collecting each archive's manifest entries, repositories map, image config
 * JSON and symbolic-link layer entries into a DockerImage. It then walks those records to choose
 * the manifest entries, config files and layer directories to keep, builds merged manifest and
 * repositories JSON, and records layers whose diff ID is already present under another path.
 * Finally a DockerTransform, handed to ArchiveTransformer, decides for each entry of the kept
 * inputs whether it is kept, dropped, replaced by the merged JSON or turned into a link.
 */
package com.quanoren.ensemble.util.docker;

import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.quanoren.ensemble.util.ArchiveTransformer;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveFileResult;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveFileTransformer;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveInputType;
import com.quanoren.ensemble.util.docker.model.Image;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class CombineRepository {

    /**
     * Top-level entry names for the manifest list and the repository map; DockerTransform only
     * matches them on entries that have no parent directory.
     */
    private final static String MANIFEST = "manifest.json";

    private final static String REPOSITORIES = "repositories";

    private final static String JSON_EXT = ".json";

    /**
     * Docker image sha256 length + ".json" extension. This is used to
     * distinguish tar entries for the images.
     */
    private final static int IMAGE_LENGTH = 64 + JSON_EXT.length();

    /**
     * Gson target type for manifest.json, a JSON array of manifest entries; the anonymous subclass
     * lets the generic type survive to runtime.
     */
    private final static Type MANIFEST_LIST_TYPE = new TypeToken<List<DockerManifestEntry>>() {
        private static final long serialVersionUID = 42L;
    }.getType();

    /**
     * Gson target type for the repositories entry: repo name to a map of tag to string, also used
     * to write the merged map back out.
     */
    private final static Type REPO_TYPE = new TypeToken<Map<String, Map<String, String>>>() {
        private static final long serialVersionUID = 42L;
    }.getType();

    private final File toTarGzFile;

    /**
     * Input archives or directories; a directory contributes each entry directly inside it, each
     * read as its own archive.
     */
    private final Set<Path> imagesPath;

    /**
     * Directory where the temporary merged manifest and repositories files are created.
     */
    private final Path workingDirectory;

    public CombineRepository(File toTarGzFile, Set<Path> imagesPath, Path workingDirectory) {
        this.toTarGzFile = toTarGzFile;
        this.imagesPath = imagesPath;
        this.workingDirectory = workingDirectory;
    }

    /**
     * includeRepos holds full names such as repo:tag; null keeps every tagged manifest entry and
     * every repositories tag, while an empty set matches nothing. Throws the first recorded parse
     * error or any failure while writing; the temporary JSON files are removed in either case.
     */
    public void combine(Set<String> includeRepos) throws Exception {
        Gson gson = new GsonBuilder().create();

        // Filled from several threads, hence synchronized; insertion order, and so the later
        // iteration order, depends on thread timing.
        Map<File, DockerImage> metadata = Collections.synchronizedMap(new LinkedHashMap<>());

        List<Exception> createImageErrors = Collections.synchronizedList(new ArrayList<>());

        // Errors are collected instead of thrown so the parallel stream can finish; only one of
        // them is rethrown afterwards.
        imagesPath.parallelStream().forEach(dirPath -> {
            File path = dirPath.toFile();
            if (path.isDirectory()) {
                // Only direct children are read; a child that is not a gzip tar, or is itself a
                // directory, fails with an IOException that is recorded.
                Arrays.asList(path.listFiles()).parallelStream().forEach(imageFile -> {
                    try {
                        DockerImage imageMetadata = createDockerImage(gson, imageFile);
                        metadata.put(imageFile, imageMetadata);
                    } catch (JsonIOException | JsonSyntaxException | IOException error) {
                        createImageErrors.add(error);
                    }
                });
            } else {
                try {
                    DockerImage imageMetadata = createDockerImage(gson, path);
                    metadata.put(path, imageMetadata);
                } catch (JsonIOException | JsonSyntaxException | IOException e) {
                    createImageErrors.add(e);
                }
            }
        });

        // Any unreadable input aborts before a temporary file or output entry is written; which
        // error comes first depends on thread timing.
        if (!createImageErrors.isEmpty()) {
            throw createImageErrors.get(0);
        }

        // Whole path segments, config file names and layer directory names, that
        // DockerTransform.keepFile accepts.
        Set<String> archiveKeepPatterns = new HashSet<>();
        // Only inputs with at least one kept manifest entry are passed to the archive writer.
        Set<Path> dockerImagePathsToKeep = new HashSet<>();
        List<DockerManifestEntry> manifestEntries = new LinkedList<>();
        Map<String, Map<String, String>> repos = new HashMap<>();
        // Diff ID to the first manifest layer path seen for it.
        Map<String, String> uniqueLayers = new HashMap<>();
        // Duplicate layer path to the earlier layer path with the same diff ID; these entries
        // become links in the output.
        Map<String, String> layersToLink = new HashMap<>();

        // Keep or remove tar archive entries for tags
        for (File dockerImageFile : metadata.keySet()) {
            DockerImage dockerImage = metadata.get(dockerImageFile);

            if (dockerImage.getManifestEntries() != null) {
                for (DockerManifestEntry dockerManifestEntry : dockerImage.getManifestEntries()) {
                    boolean keepEntry = false;
                    if (dockerManifestEntry.getRepoTags() != null) {
                        // An entry is kept when any non-null tag passes the filter, so an entry
                        // with an empty tag list is dropped even when no filter is given.
                        keepEntry = dockerManifestEntry.getRepoTags().stream()
                                .filter(Objects::nonNull)
                                .filter(repo -> includeRepos == null || includeRepos.contains(repo))
                                .findFirst()
                                .isPresent();
                    }
                    if (keepEntry) {
                        dockerImagePathsToKeep.add(dockerImageFile.toPath());
                        manifestEntries.add(dockerManifestEntry);
                        // The config file name is kept verbatim; keepFile matches it as a whole
                        // path segment.
                        archiveKeepPatterns.add(dockerManifestEntry.getConfig());
                        final List<String> layers = dockerManifestEntry.getLayers();

                        // Layer tracking needs the config's rootfs diff IDs; with no parsed config
                        // for this entry, its layers are kept but never linked.
                        final Image image = dockerImage.getImageEntries().get(dockerManifestEntry.getConfig());
                        if (image != null) {
                            final Set<String> links = dockerImage.getLinks();

                            // Diff IDs and manifest layers are paired by position: the i-th diff
                            // ID belongs to the i-th layer path.
                            final List<String> diffIds = image.getRootfs().getDiffIds();
                            int i = 0;
                            for (final String diffId : diffIds) {
                                final String existingLayer = uniqueLayers.get(diffId);

                                // The index advances before the link check, so skipping a
                                // symlinked layer does not shift the pairing.
                                final String manifestLayer = layers.get(i++);

                                // Don't track duplicates if the image
                                // contains the layer as a symbolic
                                // link
                                if (links.contains(manifestLayer)) {
                                    continue;
                                }

                                // Add a link to an existing layer
                                // if it has changed from the previous instances
                                if (existingLayer == null) {
                                    // Example: if a/layer.tar and later b/layer.tar share diff ID
                                    // d, uniqueLayers keeps d to a/layer.tar and layersToLink gets
                                    // b/layer.tar to a/layer.tar; a second a/layer.tar with d adds
                                    // nothing.
                                    uniqueLayers.put(diffId, manifestLayer);
                                } else if (!manifestLayer.equals(existingLayer)) {
                                    layersToLink.put(manifestLayer, existingLayer);
                                }
                            }
                        }

                        layers.forEach(layerPath -> {
                            // The first path segment is the layer directory, e.g. abc/layer.tar
                            // gives abc, so every entry under that directory is kept.
                            String layerHash = Paths.get(layerPath).getName(0).toString();
                            archiveKeepPatterns.add(layerHash);
                        });
                    }
                }

            }
            // Repositories entries are filtered on their own, using the same full names as the
            // manifest tags.
            if (dockerImage.getRepoEntries() != null) {
                for (String repoTag : dockerImage.getRepoEntries().keySet()) {
                    Map<String, String> layerByVersion = dockerImage.getRepoEntries().get(repoTag);
                    Map<String, String> includedRepoLayer = new LinkedHashMap<>();
                    for (String version : layerByVersion.keySet()) {
                        // Example: repo jenkins with tag v1 gives jenkins:v1; an empty or null tag
                        // gives just jenkins.
                        String fullRepoName = repoTag + (Strings.isNullOrEmpty(version) ? "" : (":" + version));
                        if (includeRepos != null && !includeRepos.contains(fullRepoName)) {
                            continue;
                        }
                        includedRepoLayer.put(version, layerByVersion.get(version));
                    }

                    // Repos with no surviving tag are left out; a tag met again in a later input
                    // overwrites the earlier value through putAll.
                    if (!includedRepoLayer.isEmpty()) {
                        repos.computeIfAbsent(repoTag, k -> new LinkedHashMap<>()).putAll(includedRepoLayer);
                    }
                }
            }
        }

        Path tmpManifest = null;
        Path tmpRepos = null;
        try {
            // The merged JSON is staged in working-directory files so DockerTransform can put them
            // in place of the first manifest.json and repositories entries.
            tmpManifest = writeFile("manifest_", gson.toJson(manifestEntries, MANIFEST_LIST_TYPE));
            tmpRepos = writeFile("repo_", gson.toJson(repos, REPO_TYPE));

            final ArchiveTransformer archiveTransformer = new ArchiveTransformer(toTarGzFile.toPath(),
                    new DockerTransform(archiveKeepPatterns, layersToLink, tmpManifest, tmpRepos));

            archiveTransformer.writeArchive(dockerImagePathsToKeep, ArchiveInputType.ARCHIVE);
        } finally {
            // Cleanup runs even when writing fails; the null checks cover a failure inside the
            // first writeFile call.
            if (tmpManifest != null) {
                Files.deleteIfExists(tmpManifest);
            }

            if (tmpRepos != null) {
                Files.deleteIfExists(tmpRepos);
            }
        }
    }

    public void combine() throws Exception {
        combine(null);
    }

    /**
     * Create docker image object and cache object so that the file does not need to be
     * repeatedly cracked while modifications are made for including or removing docker images
     * and tags.
     */
    private DockerImage createDockerImage(Gson gson, File imageFile)
            throws IOException, JsonIOException, JsonSyntaxException {
        // These two stay null when the archive has no such entry; combine checks both for null.
        Map<String, Map<String, String>> repoEntries = null;
        List<DockerManifestEntry> manifestEntries = null;
        Map<String, Image> imageEntries = new HashMap<>();
        Set<String> links = new HashSet<>();

        try (FileInputStream fileIn = new FileInputStream(imageFile);
                BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
                GzipCompressorInputStream gzipIn = new GzipCompressorInputStream(bufferedIn);
                TarArchiveInputStream tarIn = new TarArchiveInputStream(gzipIn)) {

            TarArchiveEntry tarArchive = null;
            while ((tarArchive = tarIn.getNextTarEntry()) != null) {
                // Layer entries stored as symbolic links are recorded so combine skips them when
                // tracking duplicate layers.
                if (tarArchive.getName().endsWith("layer.tar") && tarArchive.isSymbolicLink()) {
                    links.add(tarArchive.getName());
                } else if (tarArchive.getName().equals(REPOSITORIES)) {
                    // The reader is deliberately left open: closing it would close tarIn and end
                    // the entry loop. Gson sees only the current entry's data.
                    repoEntries = gson.fromJson(new InputStreamReader(tarIn, StandardCharsets.UTF_8), REPO_TYPE);
                } else if (tarArchive.getName().equals(MANIFEST)) {
                    manifestEntries = gson.fromJson(new InputStreamReader(tarIn, StandardCharsets.UTF_8), MANIFEST_LIST_TYPE);
                } else if (tarArchive.getName().length() == IMAGE_LENGTH && tarArchive.getName().endsWith(JSON_EXT)) {
                    imageEntries.put(tarArchive.getName(), gson.fromJson(new InputStreamReader(tarIn, StandardCharsets.UTF_8), Image.class));
                }
            }
        }

        return new DockerImage(
                repoEntries,
                manifestEntries,
                imageEntries,
                links);
    }

    /**
     * Creates a uniquely named file (prefix, a generated part and the default .tmp suffix) in the
     * working directory and writes content as UTF-8; the caller deletes it.
     */
    private Path writeFile(String filePrefix, String content) throws IOException {
        File scvCfgFile = File.createTempFile(filePrefix, null, workingDirectory.toFile());
        Files.copy(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), scvCfgFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return scvCfgFile.toPath();
    }

    /**
     * Parse result of one input archive: repoEntries and manifestEntries may be null, while
     * imageEntries and links are never null but may be empty.
     */
    private final static class DockerImage {
        private final Map<String, Map<String, String>> repoEntries;
        private final List<DockerManifestEntry> manifestEntries;
        private final Map<String, Image> imageEntries;
        private final Set<String> links;

        public DockerImage(final Map<String, Map<String, String>> repoEntries,
                final List<DockerManifestEntry> manifestEntries, final Map<String, Image> imageEntries,
                final Set<String> links) {
            this.repoEntries = repoEntries;
            this.manifestEntries = manifestEntries;
            this.imageEntries = imageEntries;
            this.links = links;
        }

        public Map<String, Map<String, String>> getRepoEntries() {
            return repoEntries;
        }

        public List<DockerManifestEntry> getManifestEntries() {
            return manifestEntries;
        }

        public Map<String, Image> getImageEntries() {
            return imageEntries;
        }

        public Set<String> getLinks() {
            return links;
        }
    }

    /**
     * Decides per archive entry path what happens in the output. uniquePaths carries state across
     * the whole write, so one instance serves one combine call; reusing it would drop every path
     * already seen.
     */
    private static class DockerTransform implements ArchiveFileTransformer {

        private final static Path MANIFEST_PATH = Paths.get(CombineRepository.MANIFEST);

        private final static Path REPOSITORIES_PATH = Paths.get(CombineRepository.REPOSITORIES);

        private final Set<Path> uniquePaths;
        private final Set<String> archiveKeepPatterns;
        private final Map<String, String> layersToLink;
        private final Path manifestEntries;
        private final Path repos;

        public DockerTransform(Set<String> archiveKeepPatterns,
                Map<String, String> layersToLink,
                Path manifestEntries,
                Path repos) {
            this.uniquePaths = new HashSet<>();
            this.archiveKeepPatterns = Collections.unmodifiableSet(archiveKeepPatterns);
            this.layersToLink = layersToLink;
            this.manifestEntries = manifestEntries;
            this.repos = repos;

        }

        /**
         * Top level: manifest.json and repositories are replaced by the merged files, listed
         * duplicate layers become links, and anything else is kept only if keepFile matches.
         * Nested entries: a path already kept is dropped, so a layer directory shared by several
         * inputs appears once.
         */
        @Override
        public ArchiveFileResult apply(Path filePath) {
            // repo and manifest files reside in top level of the archive
            Path parent = filePath.getParent();
            if (parent == null) {
                if (filePath.endsWith(MANIFEST_PATH)) {
                    return getMetadataFileResult(manifestEntries);
                } else if (filePath.endsWith(REPOSITORIES_PATH)) {
                    return getMetadataFileResult(repos);
                } else if (layersToLink.containsKey(filePath.toString())) {
                    return getLinkResult(filePath, layersToLink.get(filePath.toString()));
                }

                return (keepFile(filePath)) ? ArchiveFileResult.NONE :
                        ArchiveFileResult.DELETE;
            }

            // Delete if a path is encountered more than once
            if (uniquePaths.contains(filePath)) {
                return ArchiveFileResult.DELETE;
            } else if (layersToLink.containsKey(filePath.toString())) {
                return getLinkResult(filePath, layersToLink.get(filePath.toString()));
            } else if (keepFile(filePath)) {
                // Record the first kept copy so the same path from a later input is dropped.
                uniquePaths.add(filePath);
                return ArchiveFileResult.NONE;
            }

            return ArchiveFileResult.DELETE;
        }

        /**
         * Example: path b/layer.tar with target a/layer.tar gives link ../a/layer.tar, which
         * resolves from directory b to a/layer.tar.
         */
        private ArchiveFileResult getLinkResult(final Path path, final String target) {
            return ArchiveFileResult.createFileLink(
                    path,
                    // Place the link at the same depth and
                    // reference the linked layer via ..
                    Paths.get("..", target));
        }

        /**
         * The temporary file path, not the entry name, is the key, so only the first
         * manifest.json, and likewise the first repositories, in the whole write gets the merged
         * content; later ones are deleted.
         */
        private ArchiveFileResult getMetadataFileResult(final Path filePath) {
            // Only keep the first of these found
            if (uniquePaths.contains(filePath)) {
                return ArchiveFileResult.DELETE;
            }

            uniquePaths.add(filePath);
            return ArchiveFileResult.createFileReplacement(null, filePath);
        }

        /**
         * Matches whole path segments, not substrings: abc/layer.tar is kept when abc is a
         * pattern, but abcd/layer.tar is not.
         */
        private boolean keepFile(Path archiveEntry) {
            // If the entry maps to a path that was meant to be kept, then keep it
            for (int i = 0; i < archiveEntry.getNameCount(); i++) {
                if (archiveKeepPatterns.contains(archiveEntry.getName(i).toString())) {
                    return true;
                }
            }
            return false;
        }
    }
}
