/*
 * Builds an output archive, by default a gzip-compressed tar file or alternatively a directory,
 * from input files, directories or existing tar archives, letting a caller-supplied
 * ArchiveFileTransformer decide per entry whether to copy, rename, add files next to, link, copy
 * out, replace, regex-edit or drop it. writeArchive opens the output, walks each input's entries
 * through an ArchiveInput, and hands every entry path to transformPath, which applies the
 * transformer's ArchiveFileResult and writes to the ArchiveOutput. Before the first real entry of
 * each input, the transformer is also asked about the root path "/" so it can add files there.
 * COPY, REPLACE with a function, and PATTERN stage content in a temporary directory from the
 * transformer and delete it once the entry is written.
 */
package com.quanoren.ensemble.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class ArchiveTransformer {

    /**
     * Destination of the output: the archive file path, or the target directory when
     * writeToDirectory is true.
     */
    private final Path toArchiveFilePath;
    private final ArchiveFileTransformer archiveFileTransformer;
    /**
     * Opens the tar stream for the destination path; only used when writeToDirectory is false.
     */
    private final CheckedFunction<Path, TarArchiveOutputStream> tarOutputProvider;
    /**
     * Chooses between a DirectoryArchiveOutput at toArchiveFilePath (true) and a tar file built
     * through tarOutputProvider (false).
     */
    private final boolean writeToDirectory;
    
    /**
     * All arguments except the flag are required; a null one throws NullPointerException here
     * rather than at write time.
     */
    public ArchiveTransformer(Path toArchiveFilePath, CheckedFunction<Path, TarArchiveOutputStream> tarOutputProvider, 
            ArchiveFileTransformer archiveFileTransformer, boolean writeToDirectory) {
        this.toArchiveFilePath = Objects.requireNonNull(toArchiveFilePath);
        this.tarOutputProvider = Objects.requireNonNull(tarOutputProvider);
        this.archiveFileTransformer = Objects.requireNonNull(archiveFileTransformer);
        this.writeToDirectory = writeToDirectory;
    }

    /**
     * Writes a gzip-compressed tar file via the default provider.
     */
    public ArchiveTransformer(Path toArchiveFilePath, ArchiveFileTransformer archiveFileTransformer) {
        this(toArchiveFilePath, createDefaultTarOutputProvider(), archiveFileTransformer, false);        
    }

    public ArchiveTransformer(Path toArchiveFilePath, ArchiveFileTransformer archiveFileTransformer, boolean writeToDirectory) {
        this(toArchiveFilePath, createDefaultTarOutputProvider(), archiveFileTransformer, writeToDirectory);        
    }

    /**
     * All inputs share one output, so entries from every path in fromPaths end up in a single
     * archive or directory, in the Set's iteration order; every path is read as the same
     * ArchiveInputType.
     */
    public void writeArchive(Set<Path> fromPaths, ArchiveInputType type) throws FileNotFoundException, IOException {
        if (!writeToDirectory) {
            try (TarArchiveOutput tarArchiveOut = new TarArchiveOutput(toArchiveFilePath, tarOutputProvider)) {
                for (Path fromFile : fromPaths) {
                    writeArchive(tarArchiveOut, fromFile.toFile(), type);
                }
                // finish runs inside the try so the archive is completed before try-with-resources
                // closes the output.
                tarArchiveOut.finish();
            }
        } else {
            // In directory mode the output is only finished, not opened in a try-with-resources
            // block.
            DirectoryArchiveOutput output = new DirectoryArchiveOutput(toArchiveFilePath);
            for (Path fromFile : fromPaths) {
                writeArchive(output, fromFile.toFile(), type);
            }
            output.finish();
        }
    }

    public void writeArchive(Path pathToInput, ArchiveInputType type) throws FileNotFoundException, IOException {
        writeArchive(Collections.singleton(pathToInput), type);
    }

    /**
     * Chooses the ArchiveInput for the input kind and closes it after all of its entries are
     * written, so each input's resources are released before the next path is opened.
     */
    private void writeArchive(ArchiveOutput tarOut, File inputFile, ArchiveInputType type) throws IOException {

        switch (type) {

            case DIRECTORY:
                try (DirectoryArchiveInput input = new DirectoryArchiveInput(inputFile)) {
                    writeArchive(tarOut, input);
                }
                break;

            case FILE:
                try (FileArchiveInput input = new FileArchiveInput(inputFile)) {
                    writeArchive(tarOut, input);
                }
                break;

            case ARCHIVE:
                try (TarArchiveInput input = new TarArchiveInput(inputFile)) {
                    writeArchive(tarOut, input);
                }
                break;
        }
    }

    /**
     * The first entry gets two passes: one for the synthetic root "/" (root=true), then its normal
     * pass under its own name; every later entry gets only the normal pass.
     */
    private void writeArchive(ArchiveOutput tarOut, ArchiveInput input) throws IOException {

        ArchiveEntry tarArchive = input.getNext();
        
        if (tarArchive != null) {
            // With root=true the transformer's rename is ignored and a NONE result writes nothing,
            // so this pass only emits output when the transformer returns ADD, LINK, COPY, REPLACE
            // or PATTERN for "/".
            tarOut = transformPath(tarOut, Paths.get("/"), tarArchive.setEntryPath(Paths.get("/")), true);
            tarOut = transformPath(tarOut, Paths.get(tarArchive.getName()), tarArchive, false);
        }
        
        // Entry names are the input's own relative names; they are passed to the transformer
        // unchanged unless the transformer renames them.
        while ((tarArchive = input.getNext()) != null) {
            Path filePath = Paths.get(tarArchive.getName());
            tarOut = transformPath(tarOut, filePath, tarArchive, false);
        }
    }

    /**
     * Returns the same ArchiveOutput it was given; callers reassign tarOut only for chaining. A
     * null transformer result writes nothing, so that entry is left out of the output.
     */
    private ArchiveOutput transformPath(ArchiveOutput tarOut, Path filePath, ArchiveEntry tarArchive, boolean root) throws IOException {
        
        ArchiveFileResult archiveFileResult = archiveFileTransformer.apply(filePath);
       
        if (archiveFileResult != null) {
            
            // A rename also replaces filePath, so ADD writes its extra files relative to the new
            // name and LINK places the link beside it.
            if (!root) {
                Path archiveFilePath = archiveFileResult.getArchiveFilePathName();
                if (archiveFilePath!=null) {
                    filePath = archiveFilePath;
                    tarArchive.setName(filePath.toString());
                }
            }
            
            Map<String, Path> additionalFilesByPathName = archiveFileResult.getAdditionalFilesByPathName();
            
            switch (archiveFileResult.getArchiveFileOperation()) {
            
                case ADD:
                    addArchiveFiles(tarOut, filePath, tarArchive, additionalFilesByPathName);
                    break;
                    
                case LINK:
                    
                    // Uses the first map entry only; with createFileLink the key is the link
                    // path's file name, so for entry a/b/x and link path /opt/y the entry is
                    // renamed a/b/y and made a link to /opt/y.
                    String linkName = additionalFilesByPathName.keySet().iterator().next();
                    Path target = additionalFilesByPathName.get(linkName);
                    tarArchive.setName(filePath.resolveSibling(linkName).toString());
                    ArchiveEntry archive = tarArchive.linkTo(target);
                    tarOut.writeEntry(archive);
                    break;
                   
                case COPY:
                    
                    // Each call to getTempDirectory is expected to give a directory that may be
                    // deleted, since the finally block removes it recursively.
                    Path tempDirectory = archiveFileTransformer.getTempDirectory();
                    try {
                        //copy incoming archive entry to new location
                        Path archiveTempFilePath = Paths.get(tempDirectory.toString(), Paths.get(tarArchive.getName()).getFileName().toString());
                        try (FileOutputStream fout = new FileOutputStream(archiveTempFilePath.toFile())) {
                            try (BufferedOutputStream bufferedFout = new BufferedOutputStream(fout)) {
                                IOUtils.copy(tarArchive.getInputStream(), bufferedFout);
                            }
                        }
                    
                        //replace tarArchive with the target file
                        tarArchive = tarArchive.setEntryPath(archiveTempFilePath);
                        // The entry now points at the temporary copy, so the output must read that
                        // file during writeEntry; the finally block deletes it afterwards.
                        tarOut.writeEntry(tarArchive);
                        
                        //create additional file copies
                        Map<Path, Map<String, Path>> copiesByCopyArchivePath = new HashMap<Path, Map<String, Path>>();
                        // Groups copies by their parent directory, each name pointing at the same
                        // temp file; e.g. /etc/x/b and /etc/x/c yield {/etc/x: {b: temp, c:
                        // temp}}, one writeAdditionalPaths call per directory.
                        additionalFilesByPathName.entrySet().forEach(additionalFile -> {
                            Path copyPath = additionalFile.getValue();
                            Path copyPathParent = copyPath.getParent();
                            Map<String, Path> filesByName = copiesByCopyArchivePath.get(copyPathParent);
                            if (filesByName==null) {
                                filesByName = new HashMap<String, Path>();
                                copiesByCopyArchivePath.put(copyPathParent, filesByName);
                            }
                            filesByName.put(copyPath.getFileName().toString(), archiveTempFilePath);
                        });
    
                        //write additional paths to output
                        for (Map.Entry<Path, Map<String, Path>> entry : copiesByCopyArchivePath.entrySet()) {
                            tarOut.writeAdditionalPaths(entry.getKey(), entry.getValue()); 
                        }
                    } finally {
                        FileUtils.recursiveDelete(tempDirectory, true);
                    }
                    break;
                    
                case REPLACE:
                    
                    // With a replacement function, the entry's content is first written to a temp
                    // file whose path is handed to the function, so it can derive the replacement
                    // from the original bytes.
                    ReplacementFn replacementFileFn = archiveFileResult.getReplacementFileFn();
                    if (replacementFileFn != null) {
                        Path tempLocation = archiveFileTransformer.getTempDirectory();
                        try {
                            //copy incoming archive entry to new location
                            Path archiveTempFilePath = Paths.get(tempLocation.toString(), Paths.get(tarArchive.getName()).getFileName().toString());
                            try (FileOutputStream fout = new FileOutputStream(archiveTempFilePath.toFile())) {
                                try (BufferedOutputStream bufferedFout = new BufferedOutputStream(fout)) {
                                    IOUtils.copy(tarArchive.getInputStream(), bufferedFout);
                                }
                            }
                            
                            Path replacementFilePath = replacementFileFn.getReplacementFilePath(archiveTempFilePath);
                            // A null result from the function writes nothing, dropping the entry
                            // from the output.
                            if (replacementFilePath != null) {
                                tarOut.replaceFile(tarArchive, replacementFilePath);
                            }
                        } finally {
                            FileUtils.recursiveDelete(tempLocation, true);
                        }
                    } else {
                        // Without a function, the first additional file (if any) replaces the
                        // entry; an empty map writes nothing, which is how
                        // ArchiveFileResult.DELETE removes an entry.
                        Optional<Path> replacement = additionalFilesByPathName.values().stream().findFirst();
                        if (replacement.isPresent()) {
                            tarOut.replaceFile(tarArchive, replacement.get());
                        }
                    }
                    break;
                    
                case PATTERN:

                    Pattern pattern = archiveFileResult.getReplacementPattern();
                    String replacementText = archiveFileResult.getReplacementText();
                    
                    // Directories have no content to edit, so they are written unchanged.
                    if (tarArchive.isDirectory()) {
                        tarOut.writeEntry(tarArchive);
                    } else {
                        byte[] bytes = IOUtils.toByteArray(tarArchive.getInputStream());
                        // Content is read fully into memory and decoded and re-encoded with the
                        // platform default charset; replaceAll treats $ and backslash in
                        // replacementText as group references and escapes.
                        String replacedContent = pattern.matcher(new String(bytes)).replaceAll(replacementText);
                        byte[] replacedBytes = replacedContent.getBytes();

                        Path tempLocation = archiveFileTransformer.getTempDirectory();
                        try {
                            Path tempFile = Files.createTempFile(tempLocation, null, null);
                            Files.write(tempFile, replacedBytes);
                            // Copies the entry's mode onto the temp file; this call needs a file
                            // system that supports POSIX permissions.
                            Files.setPosixFilePermissions(tempFile, tarArchive.getPermissions());
                            
                            tarArchive = tarArchive.setEntryPath(tempFile);
                            // Size must be updated because replacement can change the length, e.g.
                            // "port=80" (7 bytes) with 80 replaced by 8080 becomes 9 bytes.
                            tarArchive.setSize(replacedBytes.length);
                            tarOut.writeEntry(tarArchive);
                        } finally {
                            FileUtils.recursiveDelete(tempLocation, true);
                        }
                    }
                    break;
                    
                case NONE:
                    // Root "/" is a synthetic entry, so it is only written for real entries.
                    if (!root) {
                        tarOut.writeEntry(tarArchive);
                    }
                    break;
            }
        }

        return tarOut;
        
    }
    
    /**
     * Writes the entry itself first, then the extra files relative to filePath.
     */
    private ArchiveOutput addArchiveFiles(ArchiveOutput tarOut, Path filePath, ArchiveEntry parentArchive, 
                                       Map<String, Path> additionalFilesByPathName) throws IOException {
        
        tarOut.writeEntry(parentArchive);
        tarOut.writeAdditionalPaths(filePath, additionalFilesByPathName);
        return tarOut;
        
    }
   
    @FunctionalInterface
    public interface CheckedFunction<V,R> {        
        /**
         * Like a Function, but able to throw IOException, so stream-opening lambdas need no
         * wrapping.
         */
        R get(V v) throws IOException;
    }
    
    public enum ArchiveInputType {
        FILE,
        DIRECTORY,
        ARCHIVE
    }

    /**
     * Selects the branch taken in transformPath; NONE writes the entry unchanged.
     */
    public enum ArchiveFileOperation {
        ADD, REPLACE, PATTERN, COPY, LINK, NONE
    }
    
    @FunctionalInterface
    public static interface ReplacementFn {
        /**
         * Receives the path of a temp copy of the entry's content and returns the file to store
         * instead, or null to drop the entry.
         */
        Path getReplacementFilePath(Path archiveTempFilePath) throws IOException;
    }
   
    public static class ArchiveFileResult {
        
        public static ArchiveFileResult NONE = ArchiveFileResult.create(ArchiveFileOperation.NONE, null);
        /**
         * REPLACE with neither a function nor additional files, so transformPath writes nothing
         * for the entry.
         */
        public static ArchiveFileResult DELETE = ArchiveFileResult.create(ArchiveFileOperation.REPLACE, null);

        private final ArchiveFileOperation archiveFileOperation;
        private final Path archiveFilePathName;
        private final Map<String, Path> additionalFilesByPathName;
        private final ReplacementFn replacementFileFn;
        private final Pattern replacementPattern;
        private final String replacementText;
        
        private ArchiveFileResult(ArchiveFileOperation archiveFileOperation, Path archiveFilePathName, Map<String, Path> additionalFilesByPathName, 
                                   ReplacementFn replacementFileFn, Pattern replacementPattern, String replacementText) {            
            this.archiveFileOperation = Objects.requireNonNull(archiveFileOperation);
            this.archiveFilePathName = archiveFilePathName;
            // Never null afterwards, so the ADD and COPY branches can iterate it without checks.
            this.additionalFilesByPathName = additionalFilesByPathName != null ? Collections.unmodifiableMap(additionalFilesByPathName) : Collections.emptyMap();
            this.replacementFileFn = replacementFileFn;
            // PATTERN results must carry both a pattern and replacement text; missing either fails
            // at construction rather than while writing.
            this.replacementPattern = archiveFileOperation == ArchiveFileOperation.PATTERN ? Objects.requireNonNull(replacementPattern) : replacementPattern;
            this.replacementText = archiveFileOperation == ArchiveFileOperation.PATTERN ? Objects.requireNonNull(replacementText) : replacementText;
        }
        
        public static ArchiveFileResult create(ArchiveFileOperation archiveFileOperation, Path archiveFilePath, Map<String, Path> additionalFilesByPathName) {            
            return new ArchiveFileResult(archiveFileOperation, archiveFilePath, additionalFilesByPathName, null, null, null);
        }
        
        public static ArchiveFileResult create(ArchiveFileOperation archiveFileOperation, Path archiveFilePath) {
            return create(archiveFileOperation, archiveFilePath, null);
        }
        
        public static ArchiveFileResult create(ArchiveFileOperation archiveFileOperation) {
            return create(archiveFileOperation, null, null);
        }
        
        public static ArchiveFileResult createPatternReplacement(Pattern replacementPattern, Path archiveFilePath, String replacementText) {
            return new ArchiveFileResult(ArchiveFileOperation.PATTERN, archiveFilePath, null, null, replacementPattern, replacementText);
        }

        public static ArchiveFileResult createFileReplacement(Path archiveFilePath, Path replacementFilePath) {
            Map<String,Path> replacementFile = new HashMap<String, Path>();
            replacementFile.put(replacementFile.toString(), replacementFilePath);
            return new ArchiveFileResult(ArchiveFileOperation.REPLACE, archiveFilePath, replacementFile, null, null, null);
        }
        
        /**
         * Keyed by the copy's file name; the COPY branch uses only the values, grouping them by
         * parent directory.
         */
        public static ArchiveFileResult createFileCopy(Path archiveFilePath, Path copyFilePath) {
            Map<String,Path> copiedFile = new HashMap<String, Path>();
            copiedFile.put(copyFilePath.getFileName().toString(), copyFilePath);
            return new ArchiveFileResult(ArchiveFileOperation.COPY, archiveFilePath, copiedFile, null, null, null);
        }
        
        /**
         * The single key is the link's file name, which the LINK branch uses as the new sibling
         * name of the entry.
         */
        public static ArchiveFileResult createFileLink(Path archiveFilePath, Path linkFilePath) {
            Map<String,Path> linkedFile = new HashMap<String, Path>();
            linkedFile.put(linkFilePath.getFileName().toString(), linkFilePath);
            return new ArchiveFileResult(ArchiveFileOperation.LINK, archiveFilePath, linkedFile, null, null, null);
        }

        public static ArchiveFileResult createFileReplacement(Path archiveFilePath, ReplacementFn replacementFn) {
            return new ArchiveFileResult(ArchiveFileOperation.REPLACE, archiveFilePath, null, replacementFn, null, null);
        }
        
        public Map<String, Path> getAdditionalFilesByPathName() {
            return additionalFilesByPathName;
        }
        
        public Path getArchiveFilePathName() {
            return archiveFilePathName;
        }
        
        public ArchiveFileOperation getArchiveFileOperation() {
            return archiveFileOperation;
        }

        public ReplacementFn getReplacementFileFn() {
            return replacementFileFn;
        }

        public Pattern getReplacementPattern() {
            return replacementPattern;
        }

        public String getReplacementText() {
            return replacementText;
        }
        
    }
    
    public static interface ArchiveFileTransformer {
        /**
         * Default keeps every entry unchanged.
         */
        default ArchiveFileResult apply(Path archiveFileName) throws IOException {
            return ArchiveFileResult.NONE;
        }
        
        /**
         * Default creates a new, empty temp directory per call in the system temp location, which
         * the COPY, REPLACE and PATTERN branches delete afterwards.
         */
        default Path getTempDirectory() throws IOException {
            return Files.createTempDirectory(null);
        }                
    }

    /**
     * Chains file, buffer, gzip and tar streams, so closing the returned tar stream flushes and
     * closes the whole chain and yields a .tar.gz file.
     */
    private static CheckedFunction<Path, TarArchiveOutputStream> createDefaultTarOutputProvider() {
        return (path) -> { 
            FileOutputStream fout = new FileOutputStream(path.toFile());
            BufferedOutputStream bufferedFout  = new BufferedOutputStream(fout);
            GzipCompressorOutputStream gzipOut = new GzipCompressorOutputStream(bufferedFout);
            TarArchiveOutputStream tarOut      = new TarArchiveOutputStream(gzipOut);
            return tarOut;
        };
    }

}
