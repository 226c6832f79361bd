/*
 * Checks the tar entries ArchiveTransformer writes for a directory. Each entry is named by its
 * full path below the root, and a directory gets a trailing slash and size 0. A LINK result
 * replaces the file with a symbolic link entry that carries no data. archive() builds the input,
 * writes the tar.gz and reads back each entry's name, size and link flag.
 */
package com.quanoren.ensemble.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveFileOperation;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveFileResult;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveFileTransformer;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveInputType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryEntryTest {

    @Test
    void entriesDescribeFilesAtTheirFullPath(@TempDir Path dir) throws IOException {
        // "content" is 7 bytes, so file.txt shows as size 7 under "sub/".
        assertEquals(Map.of("sub/:0", TarArchiveEntry.LF_DIR, "sub/file.txt:7", TarArchiveEntry.LF_NORMAL), archive(dir, new ArchiveFileTransformer() { }));
    }

    @Test
    void aLinkEntryHasNoData(@TempDir Path dir) throws IOException {
        ArchiveFileTransformer link = new ArchiveFileTransformer() {
            @Override
            public ArchiveFileResult apply(Path path) {
                // For file.txt, a LINK result maps the new entry name link.txt to the target
                // file.txt; the expected map shows sub/file.txt itself is no longer written, only
                // the link in the same folder.
                return path.endsWith("file.txt") ? ArchiveFileResult.create(ArchiveFileOperation.LINK, null, Map.of("link.txt", Paths.get("file.txt")))
                        : ArchiveFileResult.NONE;
            }
        };
        assertEquals(Map.of("sub/:0", TarArchiveEntry.LF_DIR, "sub/link.txt:0", TarArchiveEntry.LF_SYMLINK), archive(dir, link));
    }

    /** Archives a folder that holds sub/file.txt through the transformer; returns each entry's "name:size" and type. */
    private static Map<String, Byte> archive(Path dir, ArchiveFileTransformer transformer) throws IOException {
        Files.createDirectories(dir.resolve("in/sub"));
        Files.writeString(dir.resolve("in/sub/file.txt"), "content");
        Path out = dir.resolve("out.tar.gz");
        // The folder "in" is the root, so entry names start below it at sub/.
        new ArchiveTransformer(out, transformer).writeArchive(dir.resolve("in"), ArchiveInputType.DIRECTORY);

        Map<String, Byte> types = new HashMap<>();
        try (InputStream in = Files.newInputStream(out);
             TarArchiveInputStream tarIn = new TarArchiveInputStream(new GzipCompressorInputStream(in))) {
            // The key joins name and size so one map records both; the value is the tar link flag
            // for a directory, a normal file or a symlink.
            for (TarArchiveEntry entry; (entry = tarIn.getNextEntry()) != null; ) {
                types.put(entry.getName() + ":" + entry.getSize(), entry.getLinkFlag());
            }
        }
        return types;
    }
}
