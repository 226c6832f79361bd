/*
 * Turns one file-system path into a tar entry for archiving, keeping the path's modification time
 * and permission mode. The private constructor builds the TarArchiveEntry in one of two forms: a
 * symbolic link entry when a link target is given, or an entry built from the file itself.
 * setEntryPath and linkTo do not change this entry; each closes any open stream and returns a new
 * entry that keeps the current name. getInputStream opens a stream that the entry owns until
 * close, a reopen or one of those two calls.
 */
package com.quanoren.ensemble.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * An {@link ArchiveEntry} implementation backed by a file or directory on the file system, optionally
 * representing a symbolic link.
 * 
 *
 */
public class DirectoryEntry implements ArchiveEntry, Closeable {

    private final Path fullPath;
    private final Path archivePath;
    /**
     * Read from disk once, at construction; anything that is not a regular file, including a
     * missing path, later counts as a directory.
     */
    private final boolean isFile;
    private final TarArchiveEntry entry;
    /**
     * At most one stream is open at a time; getInputStream closes the previous one before opening
     * another.
     */
    private InputStream fileInputStream = null;

    private DirectoryEntry(Path fullPath, Path archivePath, Path linkPath, String name) throws IOException {
        this.fullPath = fullPath;
        this.archivePath = archivePath;
        this.isFile = this.fullPath.toFile().isFile();

        // A name passed in is used as it stands, so one that already ends in "/" from getName gets
        // no second slash.
        String entryName = name != null ? name : createEntryName(this.archivePath.toFile().getPath(), isFile);
        if (linkPath != null) {
            entry = new TarArchiveEntry(entryName, TarArchiveEntry.LF_SYMLINK);
            entry.setLinkName(linkPath.toString());
        } else {
            entry = new TarArchiveEntry(this.fullPath.toFile(), entryName);
        }

        // Size is set only for regular files that are not links; a link entry carries no content.
        if (isFile && linkPath == null) {
            entry.setSize(this.fullPath.toFile().length());
        }

        // Set the modified time and permissions of the tar archive entry to match
        // the original file
        entry.setModTime(Files.getLastModifiedTime(this.fullPath).toMillis());

        // Mode example: rw-r--r-- gives 0x100|0x80|0x20|0x04 = 0x1A4, octal 644.
        final Set<PosixFilePermission> posixFilePermissions = Files.getPosixFilePermissions(fullPath);
        final Integer fileMode = FileUtils.getFileMode(posixFilePermissions);
        entry.setMode(fileMode);
    }

    public DirectoryEntry(Path fullPath, Path archivePath) throws IOException {
        this(fullPath, archivePath, null, null);
    }

    /**
     * DirectoryArchiveOutput copies from this path directly instead of reading getInputStream.
     */
    Path getFullPath() {
        return fullPath;
    }

    @Override
    public void close() throws IOException {
        if (fileInputStream != null) {
            fileInputStream.close();
            fileInputStream = null;
        }
    }

    @Override
    public String getName() {
        return entry.getName();
    }

    @Override
    public void setName(String name) {
        entry.setName(createEntryName(name, isFile()));
    }

    @Override
    public void setSize(int length) {
        entry.setSize(length);
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException, IOException {
        // Directories and link entries have no content, so callers get null rather than a stream.
        if (isFile() && !entry.isSymbolicLink()) {
            if (fileInputStream != null) {
                close();
            }
            fileInputStream = new BufferedInputStream(new FileInputStream(fullPath.toFile()));
            return fileInputStream;
        } else {
            return null;
        }
    }

    @Override
    public Set<PosixFilePermission> getPermissions() throws IOException {
        // Derived from the stored mode, not re-read from disk, so it reflects the file as it was
        // at construction.
        return FileUtils.getFileMode(entry.getMode()).value();
    }

    @Override
    public boolean isDirectory() {
        return !isFile();
    }

    @Override
    public boolean isFile() {
        return isFile;
    }

    @Override
    public ArchiveEntry setEntryPath(Path input) throws IOException {
        close();
        return new DirectoryEntry(input, archivePath, null, getName());
    }

    @Override
    public ArchiveEntry linkTo(Path target) throws IOException {
        close();
        return new DirectoryEntry(fullPath, archivePath, target, getName());
    }

    @Override
    public TarArchiveEntry getTarArchiveEntry() {
        return entry;
    }

    /**
     * Directory names get a trailing slash, e.g. "conf" becomes "conf/"; file names are unchanged.
     */
    private static String createEntryName(String path, boolean isFile) {
        if (isFile) {
            return path;
        } else {
            return path + "/";
        }
    }

}
