/*
 * Reads a gzip-compressed tar file one entry at a time, through a buffered file stream, a gzip
 * decompressor and a tar reader stacked in that order. Each call to getNext wraps the next header
 * in a TarEntry, which by default hands out the shared tar reader as its data stream, so an
 * entry's data can only be read until the next call. An entry can be redirected to a file on disk
 * or turned into a symbolic link, and the redirected entry becomes the one whose stream the next
 * getNext closes.
 */
package com.quanoren.ensemble.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class TarArchiveInput implements ArchiveInput, Closeable {
    private final TarArchiveInputStream tarIn;

    /**
     * The most recent entry handed out or derived; only entries redirected to a file hold their
     * own stream that needs closing.
     */
    private TarEntry previousEntry;

    public TarArchiveInput(File inputFile) throws FileNotFoundException,
            IOException {
        final InputStream fileIn = new FileInputStream(inputFile);
        // If building the gzip or tar reader fails, nothing else holds the file stream, so it is
        // closed here before rethrowing.
        try {
            this.tarIn = new TarArchiveInputStream(new GzipCompressorInputStream(
                    new BufferedInputStream(fileIn)));
        } catch (IOException | RuntimeException e) {
            fileIn.close();
            throw e;
        }
    }

    @Override
    public ArchiveEntry getNext() throws IOException {
        // Closing the prior entry releases any file stream opened through setEntryPath before the
        // tar reader moves on.
        if (previousEntry != null) {
            previousEntry.close();
        }
        final TarArchiveEntry entry = tarIn.getNextTarEntry();
        TarEntry tarEntry = null;
        // A null header means the archive is exhausted; then null is returned and previousEntry
        // keeps its old value.
        if (entry != null) {
            tarEntry = new TarEntry(entry);
            previousEntry = tarEntry;
        }
        return tarEntry;
    }

    @Override
    public void close() throws IOException {
        tarIn.close();
    }

    private class TarEntry implements ArchiveEntry {
        private final TarArchiveEntry entry;

        private final Path inputPath;

        private final boolean isDirectory;

        /**
         * Opened lazily on the first getInputStream call when inputPath is set, and reused on
         * later calls.
         */
        private InputStream stream = null;

        private TarEntry(final TarArchiveEntry entry, final Path inputPath) {
            this.entry = entry;
            // A name ending in a slash also counts as a directory, so "conf/" is treated as one
            // even if its header type says otherwise.
            isDirectory = entry.isDirectory() || entry.getName().endsWith("/");
            this.inputPath = inputPath;
        }

        public TarEntry(final TarArchiveEntry entry) {
            this(entry, null);
        }

        @Override
        public String getName() {
            return entry.getName();
        }

        @Override
        public void setName(final String name) {
            entry.setName(name);
        }

        @Override
        public void setSize(final int length) {
            entry.setSize(length);
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (entry.isSymbolicLink()) {
                // return null for symbolic link
                return null;
            }
            // Without a replacement path the entry's data is whatever the shared tar reader yields
            // at its current position.
            if (inputPath == null) {
                return tarIn;
            } else {
                if (stream == null) {
                    stream = Files.newInputStream(inputPath);
                }
                return stream;
            }
        }

        @Override
        public boolean isDirectory() {
            return this.isDirectory;
        }

        @Override
        public boolean isFile() {
            return !isDirectory;
        }

        @Override
        public ArchiveEntry setEntryPath(final Path inputPath) throws IOException {
            // Closes this entry's own file stream, if any, because the new entry replaces it as
            // previousEntry.
            close();
            // The new entry shares the same header object, so name, mode and other metadata carry
            // over while the data comes from inputPath.
            final TarEntry newEntry = new TarEntry(entry, inputPath);
            newEntry.setName(this.entry.getName());
            previousEntry = newEntry;
            return newEntry;
        }

        @Override
        public ArchiveEntry linkTo(final Path target) throws IOException {
            // Any open file stream is dropped; the returned entry is a fresh symlink header with
            // the same name, whose getInputStream returns null.
            close();
            final TarArchiveEntry newArch = new TarArchiveEntry(entry.getName(), TarArchiveEntry.LF_SYMLINK);
            newArch.setLinkName(target.toString());
            final TarEntry newEntry = new TarEntry(newArch);
            previousEntry = newEntry;
            return newEntry;
        }

        @Override
        public Set<PosixFilePermission> getPermissions() {
            // Converts the numeric tar mode to a permission set through FileUtils.
            return FileUtils.getFileMode(this.entry.getMode()).value();
        }

        @Override
        public TarArchiveEntry getTarArchiveEntry() {
            return entry;
        }

        private void close() throws IOException {
            if (stream != null) {
                stream.close();
                stream = null;
            }
        }
    }
}
