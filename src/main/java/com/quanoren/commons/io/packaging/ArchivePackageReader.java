package com.quanoren.commons.io.packaging;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * <p>
 * A class for reading data from a package. A package is a file that contains
 * a collection of streams with headers. The streams are not loaded into memory
 * and must be read sequentially. Once nextFile is called, data from the
 * previous stream must not be accessed.
 * </p><p>
 * Can be used like so to iterate the contents of a package:
 * </p>
 * <pre>
 * {@code
 *
 * ArchivePackageReader packageReader = null;
 * try {
 *   packageReader = new ArchivePackageReader(<package-input-stream>);
 *
 *   InputStream data;
 *   while ((data = packageReader.nextFile()) != null) {
 *     // process the data
 *   }
 * } finally {
 *   if (packageReader != null) {
 *     packageReader.close();
 *   }
 * }
 * }
 * </pre>
 */
public class ArchivePackageReader implements Closeable {

    /**
     * The stream used for reading data from the package
     */
    private final TarArchiveInputStream tarDataStream;

    /**
     * The current package entry
     */
    private TarArchiveEntry currentEntry = null;

    /**
     * Constructs a new ArchivePackageReader on the contents of the given file
     *
     * @param sourceFile the name of the file to read
     * @throws FileNotFoundException if the given file does not exist, or is not
     * a regular file.
     */
    public ArchivePackageReader(String sourceFile) throws FileNotFoundException {
        this(new BufferedInputStream(new FileInputStream(sourceFile)));
    }

    /**
     * Constructs a new ArchivePackageReader on the given stream.
     *
     * @param in the package data
     */
    public ArchivePackageReader(InputStream in) {
        this.tarDataStream = new TarArchiveInputStream(in);
    }

    /**
     * Gets the stream of data with the given file name in this package.
     * Data from this stream may be read until another file is read from this
     * package, or until this package is closed.
     *
     * @param filename the package entry to read
     * @return the contents of the package entry
     * @throws IOException on IO error
     */
    public InputStream readFile(String filename) throws IOException {
        TarArchiveEntry dataEntry = findEntry(filename);

        if (dataEntry == null) {
            throw new IOException(String.format("Could not find file %s, package is corrupt", filename));
        }

        return tarDataStream;
    }

    /**
     * Closes the underlying stream holding the package data
     *
     * @throws IOException on IO error
     */
    @Override
    public void close() throws IOException {
        tarDataStream.close();
    }

    /**
     * The size of file which is the current entry of this reader.
     *
     * @return the current file size
     */
    public Long getCurrentFileSize() {
        if (atEntry()) {
            return currentEntry.getSize();
        }

        return null;
    }

    /**
     * The name of the file which is the current entry of this reader.
     *
     * @return the current file name
     */
    public String getCurrentFileName() {
        if (atEntry()) {
            return currentEntry.getName();
        }

        return null;
    }

    /**
     * Indicates if the current file is a directory.
     *
     * @return true if the current file is a directory, false otherwise.
     */
    public boolean isDirectory() {
        if (atEntry()) {
            return currentEntry.isDirectory();
        }

        return false;
    }

    /**
     * Gets the file mode associated with the current package
     * entry.
     *
     * @return the current file mode.
     */
    public Integer getCurrentMode() {
        if (atEntry()) {
            return currentEntry.getMode();
        }

        return null;
    }

    /**
     * Returns the java.io.File with the current package entry.
     *
     * @return java.io.File of the current package entry
     */
    public File getCurrentFile() {
        if (atEntry()) {
            return currentEntry.getFile();
        }

        return null;
    }

    /**
     * Indicates if this reader is at an entry.
     *
     * @return true if the reader is at an entry, otherwise false
     */
    public boolean atEntry() {
        return (currentEntry != null);
    }

    /**
     * Gets the next file stored in this package.
     *
     * @return the next file in this package, or null if there are no files left
     * or the next entry is a directory.
     * @throws IOException on IO error
     */
    public InputStream nextFile() throws IOException {
        currentEntry = tarDataStream.getNextTarEntry();
        if (currentEntry != null && !isDirectory()) {
            return tarDataStream;
        } else {
            return null;
        }
    }

    /**
     * Moves the read cursor to the given entry stored in this package
     *
     * @param filename the name of the file to move to in this package
     * @return the entry stored with the given file name
     * @throws IOException on IO error
     */
    private TarArchiveEntry findEntry(String filename) throws IOException {

        while ((currentEntry = tarDataStream.getNextTarEntry()) != null) {
            if (currentEntry.getName().equals(filename)) {
                return currentEntry;
            }
        }

        return null;
    }
}
