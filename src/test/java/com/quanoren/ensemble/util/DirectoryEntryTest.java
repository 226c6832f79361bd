package com.quanoren.ensemble.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveFileTransformer;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveInputType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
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
        Files.createDirectories(dir.resolve("in/sub"));
        Files.writeString(dir.resolve("in/sub/file.txt"), "content");
        Path out = dir.resolve("out.tar.gz");
        new ArchiveTransformer(out, new ArchiveFileTransformer() { })
            .writeArchive(dir.resolve("in"), ArchiveInputType.DIRECTORY);

        Map<String, Byte> types = new HashMap<>();
        try (InputStream in = Files.newInputStream(out);
             TarArchiveInputStream tarIn = new TarArchiveInputStream(new GzipCompressorInputStream(in))) {
            for (TarArchiveEntry entry; (entry = tarIn.getNextEntry()) != null; ) {
                types.put(entry.getName() + ":" + entry.getSize(), entry.getLinkFlag());
            }
        }
        assertEquals(Map.of("sub/:0", TarArchiveEntry.LF_DIR, "sub/file.txt:7", TarArchiveEntry.LF_NORMAL), types);
    }
}
