/*
 * Exposes a directory tree as a sequence of archive entries, walking it depth-first with
 * Files.walk and returning each file and subdirectory, but not the starting directory itself, as a
 * DirectoryEntry named by its path relative to that directory. At most one entry is open at a
 * time: getNext closes the previous entry, and close releases the current entry and the walk
 * stream.
 */
package com.quanoren.ensemble.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;

public class DirectoryArchiveInput implements ArchiveInput, Closeable {

    private final Path directory;
    private final Iterator<Path> stream;
    private Stream<Path> walk;
    private DirectoryEntry currentEntry = null;
    
    public DirectoryArchiveInput(File directory) throws IOException {
        this.directory = directory.toPath();
        // Passes no visit options, so symbolic links are not followed; the walk stream holds open
        // directory handles until close.
        walk = Files.walk(this.directory, Integer.MAX_VALUE, new FileVisitOption[]{});
        stream = walk.iterator();
    }

    @Override
    public void close() throws IOException {

        // Closing is idempotent because both fields are nulled after closing.
        if (currentEntry != null) {
            currentEntry.close();
            currentEntry = null;
        }
        
        if (walk != null) {
            walk.close();
            walk = null;
        }
    }

    @Override
    public ArchiveEntry getNext() throws IOException {
        
        if (stream.hasNext()) {
            Path path = stream.next();
            // Files.walk yields the start directory first; recursing skips it without producing an
            // entry named by an empty relative path.
            if (path.equals(directory)) {
                //ignore this top level directory
                return getNext();
            }
            //close before creating next
            if (currentEntry != null) {
                currentEntry.close();
            }
            // E.g. directory /data and path /data/conf/app.yml give the entry name conf/app.yml.
            currentEntry = new DirectoryEntry(path, directory.relativize(path));
            return currentEntry;
        }
        return null;
    }
}
