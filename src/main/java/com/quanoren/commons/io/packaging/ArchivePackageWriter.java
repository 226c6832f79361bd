package com.quanoren.commons.io.packaging;

import com.google.common.io.ByteStreams;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * <p>
 * A class for writing data to a package. A package is a file stream that
 * contains a collection of streams with headers. A package must be written
 * linearly.
 * </p><p>
 * Can be used like so to generate a package:
 * </p>
 * <pre>
 * {@code
 * try (ArchivePackageWriter packageWriter = new ArchivePackageWriter(
 *     new BufferedOutputStream(new FileOutputStream("example-package")))) {
 *
 *   List<String> filenames = <filenames>;
 *   for (String filename : filenames) {
 *
 *     try (BufferedInputStream fileData = new BufferedInputStream(new FileInputStream(filename))) {
 *       packageWriter.writeFile(filename, new File(filename).length(), fileData);
 *     }
 *   }
 * }
 * }
 * </pre>
 */
public class ArchivePackageWriter implements Closeable, Flushable {

    /**
     * The stream used for storing data in this package
     */
    private final TarArchiveOutputStream tarDataStream;

    /**
     * Constructs a new ArchivePackageWriter that stores data into the package
     * stream with the given file name.
     *
     * @param filename the path of the file to write to, if the file already
     * exists it is overwritten
     * @throws FileNotFoundException if the filename does not exist and cannot be
     * created, or if the filename is not a normal file
     */
    public ArchivePackageWriter(String filename) throws FileNotFoundException {
        this(new BufferedOutputStream(new FileOutputStream(filename)));
    }

    /**
     * Constructs a new ArchivePackageWriter that stores data into the given
     * output stream.
     *
     * @param out the stream to update
     */
    public ArchivePackageWriter(OutputStream out) {
        this.tarDataStream = new TarArchiveOutputStream(out);
        this.tarDataStream.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
    }

    /**
     * Writes data to this package with the given file name. The given data
     * stream is closed afterwards.
     *
     * @param filename the name of the file description for storing in this package
     * @param size     the size of the input data
     * @param data     the data input stream to store
     * @throws IOException on IO error
     */
    public void writeFile(String filename, long size, InputStream data) throws IOException {
        tarDataStream.putArchiveEntry(getTarEntry(filename, size));

        try {
            ByteStreams.copy(data, tarDataStream);
            tarDataStream.closeArchiveEntry();
        } finally {
            data.close();
        }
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
     * Flushes the tar output stream.  This needs to be done before any further
     * data is written to the output stream not managed by the tar stream, as the
     * tar stream buffers data.
     *
     * @throws IOException on IO error
     */
    @Override
    public void flush() throws IOException {
        tarDataStream.flush();
    }

    /**
     * Gets a new tar entry with the given name and data size.
     *
     * @param name the name of package data description entry
     * @param size the size of the data being stored
     * @return a new tar entry
     */
    private static TarArchiveEntry getTarEntry(String name, long size) {
        TarArchiveEntry dataEntry = new TarArchiveEntry(name);

        dataEntry.setSize(size);
        dataEntry.setModTime(System.currentTimeMillis());
        dataEntry.setUserName(System.getProperty("user.name"));

        return dataEntry;
    }
}
