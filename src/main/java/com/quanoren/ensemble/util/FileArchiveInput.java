/*
 * Presents a single file or directory as a one-entry archive input.
 */
package com.quanoren.ensemble.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

/**
 * A simple {@link ArchiveInput} implementation that creates a {@link DirectoryEntry} for a Path once.
 * 
 *
 */
public class FileArchiveInput implements ArchiveInput, Closeable {

    private final File file;
    private DirectoryEntry currentEntry = null;

    public FileArchiveInput(File file) {
        this.file = file;
    }

    @Override
    public ArchiveEntry getNext() throws IOException {
        Path path = file.toPath();
        // Only the first call builds an entry, named by the path's last component, e.g.
        // "/tmp/app.jar" gives "app.jar"; later calls return null until close clears it.
        if (currentEntry == null) {
            currentEntry = new DirectoryEntry(path, path.getFileName());
            return currentEntry;
        } else {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        if (currentEntry != null) {
            currentEntry.close();
            currentEntry = null;
        }
    }

}
