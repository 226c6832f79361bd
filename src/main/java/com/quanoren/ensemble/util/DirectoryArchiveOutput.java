package com.quanoren.ensemble.util;

import com.google.common.collect.ImmutableSet;
import com.quanoren.ensemble.logging.HdsLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.slf4j.Logger;

/**
 * An extension of {@link ArchiveOutput} that does raw extraction into a directory using
 * {@link Files#copy(java.io.InputStream, Path, java.nio.file.CopyOption...)}.
 *
 */
public class DirectoryArchiveOutput implements ArchiveOutput {

    private static final Logger log = HdsLogger.getLogger();

    private static final Set<PosixFilePermission> WRITE_PERMISIONS = ImmutableSet.of(PosixFilePermission.OWNER_WRITE,
            PosixFilePermission.GROUP_WRITE, PosixFilePermission.OTHERS_WRITE);

    private final Path targetDirectory;

    // file and maybe directories that will eventually need to be recursively scanned for
    // permission changes during archive extraction
    private final Set<Path> topLevelPaths = new HashSet<>();

    public DirectoryArchiveOutput(Path targetDirectory) {
        this.targetDirectory = targetDirectory;
    }

    @Override
    public void finish() throws IOException {
        for (Path topLevelPath : topLevelPaths) {
            Files.walkFileTree(topLevelPath, new FilePermissionSetter(p -> {
                // remove the write permissions from everything written, except the target directory itself and symbolic links
                if (!p.equals(targetDirectory) && !Files.isSymbolicLink(p)) {
                    try {
                        final Set<PosixFilePermission> perms = Files.getPosixFilePermissions(p);
                        final Set<PosixFilePermission> updatedPermissions = new HashSet<>(perms);
                        updatedPermissions.removeAll(WRITE_PERMISIONS);
                        return updatedPermissions;
                    } catch (IOException io) {
                        log.warn("Unable to get permissions for " + p, io);
                        return null;
                    }
                } else {
                    return null;
                }
            }));
        }
        topLevelPaths.clear();
    }

    @Override
    public void writeEntry(ArchiveEntry tarArchive) throws IOException {
        Path path = null;
        if (tarArchive.getTarArchiveEntry().isSymbolicLink()) {
            path = resolveEntryPath(tarArchive.getName());
            File file = path.toFile();

            // make sure that the parent is available for the link
            file.getParentFile().mkdirs();
            Files.createSymbolicLink(path, Paths.get(tarArchive.getTarArchiveEntry().getLinkName()));
        } else if (tarArchive.isDirectory()) {
            path = resolveEntryPath(tarArchive.getName());

            File file = path.toFile();
            file.mkdirs();
        } else if (tarArchive.isFile()) {
            path = resolveEntryPath(tarArchive.getName());
            File file = path.toFile();
            Map<Path, Set<PosixFilePermission>> directoryPermissions = new HashMap<>();

            // the directories leading up to it might not exist yet
            file.getParentFile().mkdirs();

            try {
                prepDirectory(file.getParentFile().toPath(), directoryPermissions);
                prepFile(path, directoryPermissions);

                // entries backed by a file on disk are copied directly from that file
                if (tarArchive instanceof DirectoryEntry) {
                    Files.copy(((DirectoryEntry) tarArchive).getFullPath(), path, StandardCopyOption.REPLACE_EXISTING);
                }

                // all other entries are copied from their input stream
                else {
                    Files.copy(tarArchive.getInputStream(), path, StandardCopyOption.REPLACE_EXISTING);
                }

                Files.setPosixFilePermissions(path, tarArchive.getPermissions());
            } finally {
                // reset the directory permissions
                reset(directoryPermissions);
            }
        }

        if (path != null) {
            storeTopLevelPath(path);
        }

    }

    @Override
    public void replaceFile(ArchiveEntry tarArchive, Path replacement) throws IOException {
        Path path = resolveEntryPath(tarArchive.getName());

        path.getParent().toFile().mkdirs();

        Map<Path, Set<PosixFilePermission>> directoryPermissions = new HashMap<>();

        try {
            prepFile(path, directoryPermissions);
            prepDirectory(path.getParent(), directoryPermissions);

            Files.copy(replacement, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            Files.setPosixFilePermissions(path, tarArchive.getPermissions());
        } finally {
            reset(directoryPermissions);
        }

        storeTopLevelPath(path);
    }

    @Override
    public void writeAdditionalPaths(Path filePath, Map<String, Path> additionalFilesByPathName) throws IOException {
        // The additionalFilesByPathName keys refer to relative paths (e.g. "data" or "data/repository1")
        // so sort them to be sure that shorter (e.g. parent paths) are written before longer paths.
        // the used TreeMap is sorted by default so we don't need a custom comparator
        final Map<String, Path> sortedFilesByPathName = new TreeMap<>(additionalFilesByPathName);
        for (Map.Entry<String, Path> additionalFile : sortedFilesByPathName.entrySet()) {
            String name = additionalFile.getKey();
            File path = additionalFile.getValue().toFile();
            Path dest = null;
            if (path.isDirectory()) {
                dest = targetDirectory.resolve(filePath).resolve(name);
                dest.toFile().mkdirs();
            } else {
                dest = targetDirectory.resolve(filePath).resolve(name);
                dest.toFile().getParentFile().mkdirs();

                Map<Path, Set<PosixFilePermission>> directoryPermissions = new HashMap<>();

                try {
                    prepFile(dest, directoryPermissions);
                    prepDirectory(dest.getParent(), directoryPermissions);

                    Files.copy(path.toPath(), dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);

                    // be sure that the file permission is set here as it was in the original file
                    Set<PosixFilePermission> posixFilePermissions = Files.getPosixFilePermissions(path.toPath());
                    Files.setPosixFilePermissions(dest, posixFilePermissions);
                } finally {
                    reset(directoryPermissions);
                }
            }

            storeTopLevelPath(dest);
        }
    }

    // make sure the complete directory is writable
    private void prepDirectory(Path directory, Map<Path, Set<PosixFilePermission>> directoryPermissions) throws IOException {
        // stop once the target directory itself is reached
        if (!targetDirectory.relativize(directory).toString().isEmpty()) {

            // if the directory does not exist then create it and move up the tree
            if (!directory.toFile().exists()) {
                prepDirectory(directory.getParent(), directoryPermissions);
                if (!directory.toFile().mkdirs()) {
                    throw new IOException("Unable to create directory " + directory);
                }
            }

            // if the directory is not writable then make it writable
            else {
                final Set<PosixFilePermission> existingPermissions = Files.getPosixFilePermissions(directory);
                if (!existingPermissions.contains(PosixFilePermission.OWNER_WRITE)) {
                    directoryPermissions.put(directory, existingPermissions);

                    Set<PosixFilePermission> perms = new HashSet<>(existingPermissions);
                    perms.addAll(WRITE_PERMISIONS);

                    Files.setPosixFilePermissions(directory, perms);
                }
            }

            // move up the tree checking all parents for write access
            prepDirectory(directory.getParent(), directoryPermissions);
        }
    }

    private void prepFile(Path path, Map<Path, Set<PosixFilePermission>> directoryPermissions)
            throws IOException {
        // if the file already exists then make sure it is writable
        if (!Files.isSymbolicLink(path) && path.toFile().exists()) {
            Set<PosixFilePermission> existingFilePermissions = Files.getPosixFilePermissions(path);
            existingFilePermissions.addAll(WRITE_PERMISIONS);
            Files.setPosixFilePermissions(path, existingFilePermissions);
        }

        // the file does not already exist
        else {
            Path parent = path.getParent();
            if (parent != null) {
                prepDirectory(parent, directoryPermissions);
            }
        }
    }

    private void reset(Map<Path, Set<PosixFilePermission>> directoryPermissions) throws IOException {
        final Iterator<Map.Entry<Path, Set<PosixFilePermission>>> iterator = directoryPermissions.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Path, Set<PosixFilePermission>> entry = iterator.next();
            final Path pathToReset = entry.getKey();
            final Set<PosixFilePermission> posixFilePermissionsToReset = entry.getValue();
            Files.setPosixFilePermissions(pathToReset, posixFilePermissionsToReset);
        }
    }

    private Path resolveEntryPath(String name) throws IOException {
        final Path base = targetDirectory.toAbsolutePath().normalize();
        final Path resolved = targetDirectory.resolve(name);
        if (!resolved.toAbsolutePath().normalize().startsWith(base)) {
            throw new IOException("Archive entry " + name + " is outside of the target directory " + targetDirectory);
        }
        Path existing = resolved.toAbsolutePath().normalize().getParent();
        while (existing != null && existing.startsWith(base) && !Files.exists(existing, LinkOption.NOFOLLOW_LINKS)) {
            existing = existing.getParent();
        }
        if (existing != null && existing.startsWith(base) && !existing.toRealPath().startsWith(base.toRealPath())) {
            throw new IOException("Archive entry " + name + " is outside of the target directory " + targetDirectory);
        }
        return resolved;
    }

    private void storeTopLevelPath(Path path) {
        Path targetDir = (targetDirectory.isAbsolute()) ? targetDirectory.normalize() : targetDirectory.toAbsolutePath().normalize();
        Path parent = (path.isAbsolute()) ? path.normalize() : path.toAbsolutePath().normalize();
        parent = targetDir.relativize(parent).subpath(0, 1);
        Path p = Paths.get(targetDir.toString(), parent.toString());

        if (!topLevelPaths.contains(p)) {
            this.topLevelPaths.add(p);
        }
    }

    // similar to FileDeleter
    private static class FilePermissionSetter extends SimpleFileVisitor<Path> {

        private final Function<Path, Set<PosixFilePermission>> permissionGetter;

        public FilePermissionSetter(Function<Path, Set<PosixFilePermission>> permissionGetter) {
            this.permissionGetter = Objects.requireNonNull(permissionGetter);
        }

        /**
         * Invoked for a file in a directory.
         *
         * @throws IOException if an I/O error occurs
         */
        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes bfa) throws IOException {
            visitFile(path);
            return FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a directory after entries in the directory, and all of their descendants, have been visited.
         *
         * @param path
         *            the directory
         * @param ioe
         *            {@code null} if the iteration of the directory completes without an error; otherwise the I/O exception that caused the iteration of the
         *            directory to complete prematurely
         *
         * @return the visit result
         *
         * @throws IOException
         *             if an I/O error occurs
         */
        @Override
        public FileVisitResult postVisitDirectory(Path path, IOException ioe) throws IOException {
            visitFile(path);
            return FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a file that could not be visited. The failure is logged and the walk continues.
         *
         * @param path
         *            a reference to the file
         * @param ioe
         *            the I/O exception that prevented the file from being visited
         *
         * @return the visit result
         */
        @Override
        public FileVisitResult visitFileFailed(Path path, IOException ioe) throws IOException {
            if ((ioe != null) && (!(ioe instanceof NoSuchFileException))) {
                log.warn("Exception with path " + path + " (continuing)", ioe);
            }
            return FileVisitResult.CONTINUE;
        }

        private void visitFile(Path path) throws IOException {
            final Set<PosixFilePermission> perms = permissionGetter.apply(path);
            if (perms != null) {
                Files.setPosixFilePermissions(path, perms);
            }
        }
    }
}
