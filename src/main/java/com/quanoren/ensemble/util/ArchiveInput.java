package com.quanoren.ensemble.util;

import java.io.IOException;

/**
 * This ArchiveInput object is an intermediary to read an archive.
 */
public interface ArchiveInput {
    /**
     * Gets the next entry from the archive.
     * @return The extracted ArchiveEntry from the archive.
     * @throws IOException If there is an issue reading the next ArchiveEntry.
     */
    ArchiveEntry getNext() throws IOException;
}
