/*
 * Exercises FileUtils tree copy and delete with excluded paths, and the conversions between POSIX
 * permission sets and octal modes. tree() builds a root holding keep/k.txt, keep/deep/d.txt,
 * drop/x.txt and top.txt. Each file's text is its own relative path, so copied content shows where
 * it came from.
 */
package com.quanoren.ensemble.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @TempDir
    Path tmp;

    private Path tree() throws Exception {
        Path root = tmp.resolve("root");
        for (String f : new String[] {"keep/k.txt", "keep/deep/d.txt", "drop/x.txt", "top.txt"}) {
            Files.createDirectories(root.resolve(f).getParent());
            Files.writeString(root.resolve(f), f);
        }
        return root;
    }

    @Test
    void copiesAndDeletesTreesLeavingExcludedPathsAlone() throws Exception {
        Path root = tree();
        Path copy = tmp.resolve("copy");
        Files.createDirectories(copy);
        // A stale top.txt in the target shows that copying overwrites existing files.
        Files.writeString(copy.resolve("top.txt"), "old");
        // Excluding drop/x.txt still creates its drop directory, only without the file.
        FileUtils.recursiveCopy(root, copy, Set.of(root.resolve("drop/x.txt")));
        assertEquals("top.txt", Files.readString(copy.resolve("top.txt")));
        assertEquals("keep/deep/d.txt", Files.readString(copy.resolve("keep/deep/d.txt")));
        assertTrue(Files.isDirectory(copy.resolve("drop")) && Files.notExists(copy.resolve("drop/x.txt")));

        // Excluding keep preserves its whole subtree, and the root stays despite the true flag
        // because it still holds keep.
        FileUtils.recursiveDelete(root, true, Set.of(root.resolve("keep")));
        assertTrue(Files.exists(root.resolve("keep/k.txt")) && Files.exists(root.resolve("keep/deep/d.txt")));
        assertTrue(Files.notExists(root.resolve("drop")) && Files.notExists(root.resolve("top.txt")));
    }

    @Test
    void deleteKeepsTheRootUnlessAskedAndTheParentsOfAnExcludedFile() throws Exception {
        Path root = tree();
        // Excluding one deep file keeps its parents keep and keep/deep, while the sibling k.txt is
        // deleted.
        FileUtils.recursiveDelete(root, true, Set.of(root.resolve("keep/deep/d.txt")));
        assertTrue(Files.exists(root.resolve("keep/deep/d.txt")) && Files.notExists(root.resolve("keep/k.txt")));

        // The two-argument form excludes nothing; with false the root survives empty, and with
        // true on the next call it is removed.
        FileUtils.recursiveDelete(root, false);
        assertTrue(Files.isDirectory(root));
        assertEquals(0, root.toFile().list().length);
        FileUtils.recursiveDelete(root, true);
        assertTrue(Files.notExists(root));
    }

    @Test
    void fileModesConvertBothWays() throws Exception {
        Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rwxr-x-w-");
        // rwx, r-x and -w- are 7, 5 and 2 for owner, group and others, giving octal 0752.
        assertEquals(0752, (int) FileUtils.getFileMode(perms));
        assertEquals(perms, FileUtils.getFileMode(0752).value());
        // A null mode converts to an empty permission set.
        assertEquals(Set.of(), FileUtils.getFileMode((Integer) null).value());

        Path file = Files.createFile(tmp.resolve("f"), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        // Starting from rw-------, setExecutable adds execute for owner, group and others but no
        // read or write bits, giving rwx--x--x.
        FileUtils.setExecutable(file);
        assertEquals("rwx--x--x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
    }
}
