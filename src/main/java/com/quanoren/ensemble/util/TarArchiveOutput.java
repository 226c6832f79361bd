/*
 * Writes tar entries to an output stream produced by a caller-supplied factory, in POSIX mode for
 * long names and large numeric fields. Entries can be copied from an ArchiveEntry with its own
 * data, replaced by a file on disk under the original name, or added from a map of extra paths
 * placed beneath a directory. Replaced and added entries lose every write permission bit before
 * they are written. Every entry goes through the same put, copy, close sequence on the underlying
 * stream.
 */
package com.quanoren.ensemble.util;

import com.google.common.collect.ImmutableSet;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class TarArchiveOutput implements ArchiveOutput, Closeable {
    /**
     * Bits cleared from replaced and added entries so their contents are read-only in the archive.
     */
    private static final Set<PosixFilePermission> WRITE_PERMISIONS = ImmutableSet.of(
            PosixFilePermission.OWNER_WRITE,
            PosixFilePermission.GROUP_WRITE,
            PosixFilePermission.OTHERS_WRITE
    );

    private final TarArchiveOutputStream tarOutput;

    public TarArchiveOutput(final Path toArchiveFilePath, final ArchiveTransformer.CheckedFunction<Path, TarArchiveOutputStream> tarOutputProvider) throws IOException {
        // The factory owns how the file is opened, including any compression layer, and its
        // failure propagates unchanged.
        tarOutput = tarOutputProvider.get(toArchiveFilePath);
        // POSIX modes let names over the classic tar header limit and oversized numeric fields be
        // stored in extended headers instead of failing.
        tarOutput.setLongFileMode(
                TarArchiveOutputStream.LONGFILE_POSIX);
        tarOutput.setBigNumberMode(
                TarArchiveOutputStream.BIGNUMBER_POSIX);
    }

    @Override
    public void close() throws IOException {
        tarOutput.close();
    }

    @Override
    public void finish() throws IOException {
    }

    @Override
    public void writeEntry(final ArchiveEntry tarArchive) throws IOException {
        // For entries from TarArchiveInput the stream is the shared reader at that entry, so this
        // must run before the input advances.
        writeEntry(tarArchive.getInputStream(), tarArchive);
    }

    @Override
    public void replaceFile(final ArchiveEntry tarArchive, final Path replacement) throws IOException {
        final String origName = tarArchive.getName();
        // Size and timestamps come from the replacement file, while mode and name are taken from
        // the original entry below.
        final TarArchiveEntry replaceTarArchive = new TarArchiveEntry(replacement.toFile());
        final Set<PosixFilePermission> posixFilePermissions = FileUtils.getFileMode(tarArchive.getTarArchiveEntry().getMode()).value();
        // For example, a mode of OWNER_READ, OWNER_WRITE, GROUP_READ becomes OWNER_READ,
        // GROUP_READ.
        final Set<PosixFilePermission> updatedPermissions = remove(posixFilePermissions, WRITE_PERMISIONS);
        replaceTarArchive.setMode(FileUtils.getFileMode(updatedPermissions));
        replaceTarArchive.setName(origName);
        try (InputStream replacementIn = new FileInputStream(replaceTarArchive.getFile())) {
            try (BufferedInputStream bufferedIn = new BufferedInputStream(replacementIn)) {
                writeEntry(bufferedIn, replaceTarArchive);
            }
        }
    }

    @Override
    public void writeAdditionalPaths(final Path pathDir, final Map<String, Path> additionalFilesByPathName) throws IOException {
        // Copying into a TreeMap writes the extra entries in sorted name order whatever the
        // caller's map iterates.
        final Map<String, Path> sortedFilesByPathName = new TreeMap<>(additionalFilesByPathName);
        for (final Map.Entry<String, Path> additionalFile : sortedFilesByPathName.entrySet()) {
            final String additionalFileName = additionalFile.getKey();
            final Path additionalFilePath = additionalFile.getValue();
            final TarArchiveEntry additionalTarArchive = new TarArchiveEntry(additionalFilePath.toFile());
            // Each name is the map key joined under pathDir, so key "a.txt" with pathDir "conf"
            // becomes "conf/a.txt" on a slash-separated file system.
            additionalTarArchive.setName(Paths.get(pathDir.toString(), additionalFileName).toString());
            final Set<PosixFilePermission> posixFilePermissions = Files.getPosixFilePermissions(additionalFilePath);
            final Set<PosixFilePermission> updatedPermissions = remove(posixFilePermissions, WRITE_PERMISIONS);
            final Integer fileMode = FileUtils.getFileMode(updatedPermissions);
            additionalTarArchive.setMode(fileMode);
            // Directories get a header with no data, so no file stream is opened for them.
            if (additionalFilePath.toFile().isDirectory()) {
                tarOutput.putArchiveEntry(additionalTarArchive);
                tarOutput.closeArchiveEntry();
                continue;
            }
            try (FileInputStream additionalFin = new FileInputStream(additionalFilePath.toFile())) {
                try (BufferedInputStream additionalBin = new BufferedInputStream(additionalFin)) {
                    writeEntry(additionalBin, additionalTarArchive);
                }
            }
        }

    }

    private Set<PosixFilePermission> remove(final Set<PosixFilePermission> permissions, final Set<PosixFilePermission> blacklist) {
        // Works on a copy so the caller's set is left untouched; a null blacklist returns an
        // unchanged copy.
        final Set<PosixFilePermission> updatedPermissions = new HashSet<>(permissions);
        if (blacklist != null) {
            updatedPermissions.removeAll(blacklist);
        }
        return updatedPermissions;
    }

    private void writeEntry(final InputStream stream, final TarArchiveEntry tarArchive) throws IOException {
        tarOutput.putArchiveEntry(tarArchive);
        // A null stream, as a symbolic link entry returns, yields a header-only entry.
        if (stream != null) {
            IOUtils.copy(stream, tarOutput);
        }
        // Each entry must be closed before the next putArchiveEntry, and closing also pads the
        // data to the tar block size.
        tarOutput.closeArchiveEntry();
    }

    private void writeEntry(final InputStream stream, final ArchiveEntry archiveEntry) throws IOException {
        final TarArchiveEntry tarArchiveEntry = archiveEntry.getTarArchiveEntry();
        // Directory names get a trailing slash, so "conf" is rewritten to "conf/" on the shared
        // header itself before writing.
        if (archiveEntry.isDirectory()) {
            String entryName = tarArchiveEntry.getName();
            if (!entryName.endsWith("/")) {
                entryName = entryName + "/";
                tarArchiveEntry.setName(entryName);
            }
        }
        writeEntry(stream, tarArchiveEntry);
    }
}
