package com.quanoren.ensemble.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    protected static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    private FileUtils() {
        // static methods only
    }

    /**
     * Gets a file extension from a string, if there is one.
     * 
     * @param fileName
     *            The string to check for an extension
     * @return The extension if there is one, null otherwise
     */
    public static String getExtension(String fileName) {
        if (fileName != null && fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf("."));
        } else {
            return null;
        }
    }

    /**
     * Gets the name for a file referenced by the specified full path String. If the string does not contain a path then the name of the
     * file is equal to the string.
     * 
     * @param path
     *            the full string path
     * @return the file name
     */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /**
     * Delete all files under the specified path. If deleteRoot=true then the path directory is also deleted. If deleteRoot=false then then any contents of the
     * directory will be removed, but the directory itself will not.
     * 
     * This function does not follow symbolic links, it deletes the symbolic link only.
     *
     * @param root the root of the scan to delete
     * @param deleteRoot true if this should delete the root passed in
     * @param excludePaths
     *            file or directory paths to exclude from deletion
     * 
     * @throws IOException if any exceptions occur in the SimpleFileVisitor
     */
    public static void recursiveDelete(Path root, boolean deleteRoot, Set<Path> excludePaths) throws IOException {
        Files.walkFileTree(root, new FileDeleter(root.toAbsolutePath().toString(), deleteRoot, excludePaths));
    }

    /**
     * Delete all files under the specified path. If deleteRoot=true then the path directory is also deleted. If deleteRoot=false then then any contents of the
     * directory will be removed, but the directory itself will not.
     * 
     * This function does not follow symbolic links, it deletes the symbolic link only.
     *
     * @param root the root of the scan to delete
     * @param deleteRoot true if this should delete the root passed in
     * 
     * @throws IOException if any exceptions occur in the SimpleFileVisitor
     */
    public static void recursiveDelete(Path root, boolean deleteRoot) throws IOException {
        recursiveDelete(root, deleteRoot, Collections.emptySet());
    }

    private static class FileDeleter extends SimpleFileVisitor<Path> {

        private final String rootDir;
        private final boolean deleteRoot;
        private final Set<Path> excludePaths;

        public FileDeleter(final String rootDir, final boolean deleteRoot, final Set<Path> excludePaths) {
            this.rootDir = rootDir;
            this.deleteRoot = deleteRoot;
            this.excludePaths = excludePaths == null ? Collections.emptySet() : ImmutableSet.copyOf(excludePaths);
        }

        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
            return excludePaths.contains(dir) ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a directory after entries in the directory, and all of their descendants, have been visited.
         * 
         * @param dir
         *            the directory
         * @param exc
         *            {@code null} if the iteration of the directory completes without an error; otherwise the I/O exception that caused the iteration of the
         *            directory to complete prematurely
         *
         * @return the visit result
         *
         * @throws NullPointerException
         *             if the directory parameter is {@code null}
         * @throws IOException
         *             if an I/O error occurs
         */
        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
            Objects.requireNonNull(dir);
            if (exc != null) {
                log.warn("Exception deleting from directory (continuing)", exc);
            }

            // if the root is not being deleted then check whether the current directory is the root
            if (deleteRoot || !rootDir.equals(dir.toAbsolutePath().toString())) {
                try {
                    Files.delete(dir);
                } catch (DirectoryNotEmptyException de) {
                    // the directory may legitimately remain if it contains a sub-path that is supposed to be left behind
                    if (excludePaths.isEmpty() || !excludePaths.stream()
                            .map((exclude) -> exclude.startsWith(dir))
                            .filter(Boolean::booleanValue)
                            .findFirst()
                            .isPresent()) {
                        throw de;
                    }
                }
            }
            return FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a file in a directory.
         *
         * @throws IOException if an I/O error occurs
         */
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            Objects.requireNonNull(file);
            if (!excludePaths.contains(file)) {
                Files.delete(file);
            }
            return FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a file that could not be visited. The failure is logged and the walk continues.
         *
         * @param file
         *            a reference to the file
         * @param exc
         *            the I/O exception that prevented the file from being visited
         *
         * @return the visit result
         */
        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) {
            Objects.requireNonNull(file);
            if ((exc != null) && (!(exc instanceof NoSuchFileException))) {
                log.warn("Exception deleting file (continuing)", exc);
            }
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * Perform a recursive copy from source to destination.
     *
     * @param source the source directory
     * @param dest the destination directory
     * @param excludePaths
     *            file paths to exclude from copy
     * @throws IOException if any exceptions occur in Files.walkFileTree
     */
    public static void recursiveCopy(Path source, Path dest, Set<Path> excludePaths) throws IOException {
        Files.walkFileTree(source, new FileCopier(source, dest, excludePaths));
    }

    /**
     * Perform a recursive copy from source to destination.
     *
     * @param source the source directory
     * @param dest the destination directory
     *
     * @throws IOException
     *             if any exceptions occur in Files.walkFileTree
     */
    public static void recursiveCopy(Path source, Path dest) throws IOException {
        recursiveCopy(source, dest, Collections.emptySet());
    }

    private static class FileCopier extends SimpleFileVisitor<Path> {

        private final Path sourceDir;
        private final Path destDir;
        private final Set<Path> excludePaths;

        public FileCopier(Path source, Path target, Set<Path> excludePaths) {
            this.sourceDir = source;
            this.destDir = target;
            this.excludePaths = excludePaths == null ? Collections.emptySet() : ImmutableSet.copyOf(excludePaths);
        }

        /**
         * Invoked for a directory before entries in the directory are visited.
         *
         * @throws IOException
         *             if an I/O error occurs
         */
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
            Objects.requireNonNull(dir);
            Path newDest = destDir.resolve(sourceDir.relativize(dir));
            Files.createDirectories(newDest);

            return FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a file in a directory.
         *
         * @throws IOException
         *             if an I/O error occurs
         */
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            Objects.requireNonNull(file);
            if (!excludePaths.contains(file)) {
                Path newDest = destDir.resolve(sourceDir.relativize(file));

                // Write to a temporary file in the final directory then perform an atomic move to
                // the final destination, overwriting if necessary.
                Path newDestTmp = Paths.get(newDest.toString() + ".tmp");
                Files.copy(file, newDestTmp, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                Files.move(newDestTmp, newDest, StandardCopyOption.ATOMIC_MOVE);
            }
            return FileVisitResult.CONTINUE;
        }

    }

    /**
     * Convert a integer file mode to POSIX file attributes.
     *
     * @param mode a filesystem mode
     *
     * @return the corresponding FileAttribute
     */
    public static FileAttribute<Set<PosixFilePermission>> getFileMode(Integer mode) {
        Set<PosixFilePermission> perms = Sets.newHashSet();
        if (mode != null) {
            int mask = mode;
            if ((mask & 0x01) != 0) {
                perms.add(PosixFilePermission.OTHERS_EXECUTE);
            }
            if ((mask & 0x02) != 0) {
                perms.add(PosixFilePermission.OTHERS_WRITE);
            }
            if ((mask & 0x04) != 0) {
                perms.add(PosixFilePermission.OTHERS_READ);
            }
            if ((mask & 0x08) != 0) {
                perms.add(PosixFilePermission.GROUP_EXECUTE);
            }
            if ((mask & 0x10) != 0) {
                perms.add(PosixFilePermission.GROUP_WRITE);
            }
            if ((mask & 0x20) != 0) {
                perms.add(PosixFilePermission.GROUP_READ);
            }
            if ((mask & 0x40) != 0) {
                perms.add(PosixFilePermission.OWNER_EXECUTE);
            }
            if ((mask & 0x80) != 0) {
                perms.add(PosixFilePermission.OWNER_WRITE);
            }
            if ((mask & 0x100) != 0) {
                perms.add(PosixFilePermission.OWNER_READ);
            }
        }

        return PosixFilePermissions.asFileAttribute(perms);
    }

    /**
     * Convert a set of POSIX attributes to an integer file mode.
     *
     * @param filePermissions
     *            a set of posix attributes
     *
     * @return the integer file mode
     */
    public static Integer getFileMode(Set<PosixFilePermission> filePermissions) {
        int mode = 0;
        if (filePermissions != null) {
            for (PosixFilePermission filePermission : filePermissions) {
                switch (filePermission) {
                case OTHERS_EXECUTE:
                    mode |= 0x01;
                    break;
                case OTHERS_WRITE:
                    mode |= 0x02;
                    break;
                case OTHERS_READ:
                    mode |= 0x04;
                    break;
                case GROUP_EXECUTE:
                    mode |= 0x08;
                    break;
                case GROUP_WRITE:
                    mode |= 0x10;
                    break;
                case GROUP_READ:
                    mode |= 0x20;
                    break;
                case OWNER_EXECUTE:
                    mode |= 0x40;
                    break;
                case OWNER_WRITE:
                    mode |= 0x80;
                    break;
                case OWNER_READ:
                    mode |= 0x100;
                    break;
                }
            }
        }

        return mode;
    }

    /**
     * Change the POSIX execute flag on a file.
     *
     * @param path
     *            a path to an existing file
     *
     * @throws IOException
     *             if any setup fails
     */
    public static void setExecutable(Path path) throws IOException {
        Set<PosixFilePermission> posixFilePermissions = Files.getPosixFilePermissions(path);

        posixFilePermissions.add(PosixFilePermission.OWNER_EXECUTE);
        posixFilePermissions.add(PosixFilePermission.GROUP_EXECUTE);
        posixFilePermissions.add(PosixFilePermission.OTHERS_EXECUTE);

        Files.setPosixFilePermissions(path, posixFilePermissions);
    }

    /**
     * Change the POSIX read flag on a file.
     *
     * @param path
     *            a path to an existing file
     *
     * @throws IOException
     *             if any setup fails
     */
    public static void setReadable(Path path) throws IOException {
        Set<PosixFilePermission> posixFilePermissions = Files.getPosixFilePermissions(path);

        posixFilePermissions.add(PosixFilePermission.OWNER_READ);
        posixFilePermissions.add(PosixFilePermission.GROUP_READ);
        posixFilePermissions.add(PosixFilePermission.OTHERS_READ);

        Files.setPosixFilePermissions(path, posixFilePermissions);
    }

    /**
     * Change the POSIX write flag on a file.
     *
     * @param path
     *            a path to an existing file
     *
     * @throws IOException
     *             if any setup fails
     */
    public static void setWritable(Path path) throws IOException {
        Set<PosixFilePermission> posixFilePermissions = Files.getPosixFilePermissions(path);

        posixFilePermissions.add(PosixFilePermission.OWNER_WRITE);
        posixFilePermissions.add(PosixFilePermission.GROUP_WRITE);
        posixFilePermissions.add(PosixFilePermission.OTHERS_WRITE);

        Files.setPosixFilePermissions(path, posixFilePermissions);
    }
}
