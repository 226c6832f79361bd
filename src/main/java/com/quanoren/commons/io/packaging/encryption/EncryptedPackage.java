package com.quanoren.commons.io.packaging.encryption;

import com.google.common.io.ByteStreams;
import com.quanoren.commons.io.packaging.ArchivePackageReader;
import com.quanoren.commons.io.packaging.ArchivePackageWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.util.Arrays;

/**
 * Class holding encrypted package data together with its signature, read
 * from and written to a tar file.
 */
public class EncryptedPackage {

    /**
     * The name of the file where the package data will be stored
     */
    public static final String PACKAGE_FILE = "package.dat";

    /**
     * The name of the file where the package signature will be stored
     */
    public static final String SIGNATURE_FILE = "package.sig";

    /**
     * The required encryption algorithm for the wrapped stream content
     */
    static final String ENCRYPTION_ALGORITHM = "AES";

    /**
     * The required hashing algorithm for used for package data signing/verification
     */
    static final int HASHING_ALGORITHM = HashAlgorithmTags.SHA1;

    /**
     * The data stream that is the contents of this package
     */
    private final InputStream encryptedDataStream;

    /**
     * The size of the contents stream in this package
     */
    private final long encryptedDataSize;

    /**
     * The package hash signature bytes
     */
    private final byte[] signature;

    public static EncryptedPackage load(InputStream in) throws IOException {
        ArchivePackageReader reader = new ArchivePackageReader(in);

        byte[] signature = readSignature(reader);

        final InputStream encryptedDataStream = getEncryptedDataStream(reader);
        final long encryptedDataSize = reader.getCurrentFileSize();

        return new EncryptedPackage(encryptedDataStream, encryptedDataSize, signature);
    }

    public EncryptedPackage(InputStream encryptedDataStream, long encryptedDataSize, byte[] signature) {
        this.encryptedDataStream = encryptedDataStream;
        this.encryptedDataSize = encryptedDataSize;
        this.signature = signature;
    }

    public InputStream getEncryptedDataStream() {
        return encryptedDataStream;
    }

    public long getEncryptedDataSize() {
        return encryptedDataSize;
    }

    public byte[] getSignature() {
        return Arrays.copyOf(signature, signature.length);
    }

    /**
     * Writes this package to the given data output stream.
     *
     * @param dest the output stream to write to, this stream is
     *             closed after writing.
     * @throws IOException on IO error
     */
    public void write(OutputStream dest) throws IOException {
        ArchivePackageWriter writer = new ArchivePackageWriter(dest);
        try {
            writeSignatureFile(signature, writer);
            writePackageFile(encryptedDataStream, encryptedDataSize, writer);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Gets the package contents stream.
     *
     * @param reader the package reader
     * @return the stream of package contents
     * @throws IOException on IO error
     */
    private static InputStream getEncryptedDataStream(ArchivePackageReader reader) throws IOException {
        return reader.readFile(PACKAGE_FILE);
    }

    /**
     * Gets the package signature bytes by reading from the given package
     * reader.
     *
     * @param reader the package reader
     * @return the byte array of the signature data
     * @throws IOException on IO error
     */
    private static byte[] readSignature(ArchivePackageReader reader) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteStreams.copy(reader.readFile(SIGNATURE_FILE), data);
        return data.toByteArray();
    }

    /**
     * Writes the package data to the given package writer.
     *
     * @param data   the encrypted package data to write
     * @param size   the size of the encrypted package data to write
     * @param writer the package writer with the data to write.  The target for
     *               the package writer is left open for reuse.
     * @throws IOException if writing the package file fails
     */
    private static void writePackageFile(InputStream data, long size, ArchivePackageWriter writer) throws IOException {
        writer.writeFile(PACKAGE_FILE, size, data);
    }

    /**
     * Writes a package signature with the given data to the given writer.
     *
     * @param signature  the signature data to write
     * @param writer the package writer with the data to write.  The target for
     *               the package writer is left open for reuse.
     * @throws IOException if writing the signature file fails
     */
    private static void writeSignatureFile(byte[] signature, ArchivePackageWriter writer) throws IOException {
        InputStream data = new ByteArrayInputStream(signature);
        writer.writeFile(SIGNATURE_FILE, signature.length, data);
    }
}
