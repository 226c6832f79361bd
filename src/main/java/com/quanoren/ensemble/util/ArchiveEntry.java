package com.quanoren.ensemble.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * This Entry object is a wrapper to be an intermediary between the archive implementation we choose and the framework
 * code.
 */
public interface ArchiveEntry {
    /**
     * Get the name of the entry.
     * @return The name of the entry.
     */
    String getName();
    
    /**
     * Set the name of the entry.
     * @param name Set the name of the entry.
     */
    void setName(String name);

    /**
     * @param size The size of the entry.
     */
    void setSize(int size);

    /**
     * @return The input stream for the file or directory.  Directories will have an empty stream.
     * @throws FileNotFoundException If the entry cannot be streamed to the caller.
     */
    InputStream getInputStream() throws FileNotFoundException, IOException;

    /**
     * @return The set of POSIX permissions.
     * @throws IOException If there is an issue getting the POSIX permissions.
     */
    Set<PosixFilePermission> getPermissions() throws IOException;
    
    /**
     * @return If the entry is a directory.
     */
    boolean isDirectory();
    
    /**
     * @return If the entry is a file.
     */
    boolean isFile();
    
    /**
     * Sets the path to the entry to be written.
     * @param path The path of the entry to set the entry to use this path.
     * @return The instance of this class.
     * @throws IOException If there is an issue setting the entry path.
     */
    ArchiveEntry setEntryPath(Path path) throws IOException;
    
    /**
     * Creates a symbolic link entry to another entry in the archive.
     * @param entry The path of the entry to link to.
     * @return The instance of this class.
     * @throws IOException If there is an issue linking to the entry.
     */
    ArchiveEntry linkTo(Path entry) throws IOException;

    /**
     * Be careful with the usage of this method in areas outside Ensemble and how it will relate with
     * {@link #setName(String)}.
     * @return The {@link TarArchiveEntry} behind this entry object.
     */
    TarArchiveEntry getTarArchiveEntry();

}
