package com.quanoren.ensemble.util;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

/**
 * This ArchiveOutput object is an intermediary to create an archive.
 */
public interface ArchiveOutput {
    /**
     * This is required to finish the archive creation done by this class.
     * @throws IOException If there is a problem finishing the archive.
     */
    void finish() throws IOException;

    /**
     * Used to write an entry to the archive.
     * @param entry Is the object representation of the file to be added to the archive.
     * @throws IOException If there is an issue with writing the entry.
     */
    void writeEntry(ArchiveEntry entry) throws IOException;


    /**
     * Replaces an entry from the archive with a new one.
     * @param entry The ArchiveEntry to add to the archive in place of the existing one.
     * @param replace This is the path of the entry to replace in the archive.  If it cannot be found, the entry will be
     *                added to the archive.
     * @throws IOException If there is an issue replacing the ArchiveEntry in the archive.
     */
    void replaceFile(ArchiveEntry entry, Path replace) throws IOException;

    /**
     * Adds multiple file to the archive.  If the key is relative, it will have the {@code base} directory removed when
     * added to the archive.  If the key is absolute, it will be written as it to the archive.
     * @param base This is the directory in which the archive will be created relative to.  File keys in {@code paths}
     *             that are relative paths will have this directory be stripped from them when added to the archive.
     * @param paths This is a map that contain files to be added to the archive.
     * @throws IOException If there is an issue writing the additional entries to the archive.
     */
    void writeAdditionalPaths(Path base, Map<String, Path> paths) throws IOException;
}
