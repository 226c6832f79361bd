/*
 * Round-trips a small tree through ArchiveTransformer in two steps. First it writes a tar.gz from
 * a directory, then it extracts that archive into a folder. On either side, a per-file transformer
 * may rewrite NAME and rename the entry. The tests check text replacement, file modes and renaming
 * in each direction.
 */
package com.quanoren.ensemble.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveFileResult;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveFileTransformer;
import com.quanoren.ensemble.util.ArchiveTransformer.ArchiveInputType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveTransformerTest {

    /**
     * Per-test temporary folder shared by sourceTree, extract and the archive paths.
     */
    @TempDir
    Path tmp;

    private Path sourceTree() throws IOException {
        // Creates src/bin; a.txt goes beside bin inside src, so the archived tree holds a.txt and
        // bin/run.sh.
        Path src = Files.createDirectories(tmp.resolve("src/bin"));
        Files.writeString(src.resolveSibling("a.txt"), "hello NAME, NAME");
        Files.writeString(src.resolve("run.sh"), "echo NAME");
        // The first test expects this file back as r-xr-x--- after archiving and extracting.
        Files.setPosixFilePermissions(src.resolve("run.sh"), PosixFilePermissions.fromString("rwxr-x---"));
        return src.getParent();
    }

    /** Replaces NAME in the one file named, renaming it when a new name is given. */
    private static ArchiveFileTransformer replaceIn(String file, String text, Path newName) {
        return new ArchiveFileTransformer() {
            @Override
            public ArchiveFileResult apply(Path path) {
                // The path is compared with one built from the given name, so "a.txt" and
                // "bin/run.sh" match entries relative to the tree root; every other entry gets
                // ArchiveFileResult.NONE.
                return path.equals(Paths.get(file))
                        ? ArchiveFileResult.createPatternReplacement(Pattern.compile("NAME"), newName, text)
                        : ArchiveFileResult.NONE;
            }
        };
    }

    private Path extract(Path archive, ArchiveFileTransformer transformer) throws IOException {
        Path out = Files.createDirectories(tmp.resolve("out"));
        // Each call extracts into the same "out" folder under tmp, applying the transformer to
        // every entry.
        new ArchiveTransformer(out, transformer, true).writeArchive(archive, ArchiveInputType.ARCHIVE);
        return out;
    }

    @Test
    void archivesADirectoryWithAReplacementAndExtractsIt() throws Exception {
        Path archive = tmp.resolve("tree.tar.gz");
        // Replacement on archiving: every NAME in a.txt becomes "world", while bin/run.sh is left
        // as written.
        new ArchiveTransformer(archive, replaceIn("a.txt", "world", null)).writeArchive(sourceTree(), ArchiveInputType.DIRECTORY);

        // A transformer that overrides nothing uses the interface's default apply, and the
        // assertions expect each file unchanged.
        Path out = extract(archive, new ArchiveFileTransformer() { });
        assertEquals("hello world, world", Files.readString(out.resolve("a.txt")));
        assertEquals("echo NAME", Files.readString(out.resolve("bin/run.sh")));
        assertEquals("r-xr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(out.resolve("bin/run.sh"))));
        // Beyond the files, the extraction target itself must not be writable by others.
        assertFalse(Files.getPosixFilePermissions(out).contains(PosixFilePermission.OTHERS_WRITE)); // the target stays closed to others
    }

    @Test
    void replacementOnExtractionKeepsTheModeAndMayRenameTheEntry() throws Exception {
        Path archive = tmp.resolve("tree.tar.gz");
        new ArchiveTransformer(archive, new ArchiveFileTransformer() { }).writeArchive(sourceTree(), ArchiveInputType.DIRECTORY);

        // Replacement on extraction with a new name: bin/run.sh comes out as bin/start.sh, still
        // executable, and no run.sh remains.
        Path out = extract(archive, replaceIn("bin/run.sh", "you", Paths.get("bin/start.sh")));
        assertEquals("echo you", Files.readString(out.resolve("bin/start.sh")));
        assertTrue(Files.isExecutable(out.resolve("bin/start.sh")));
        assertTrue(Files.notExists(out.resolve("bin/run.sh")));
        assertEquals("hello NAME, NAME", Files.readString(out.resolve("a.txt")));
    }
}
