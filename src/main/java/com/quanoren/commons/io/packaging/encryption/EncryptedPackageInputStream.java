package com.quanoren.commons.io.packaging.encryption;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

/**
 * <p>
 * A class for reading data from an encrypted package. The package data is
 * decrypted with AES and decompressed while it is read. Closing the stream
 * reads the remaining data and verifies it against the package signature
 * using the given public key. The data is not loaded into memory and must
 * be read sequentially.
 * </p><p>
 * Can be used like so to read the contents of a package:
 * </p>
 * <pre>
 * {@code
 * EncryptedPackageInputStream in = null;
 * try {
 *   in = new EncryptedPackageInputStream(<decryption-key>, <signature-public-key>, <package-input-stream>);
 *
 *   byte[] buffer = new byte[4096];
 *   int read;
 *   while ((read = in.read(buffer, 0, buffer.length)) > -1) {
 *     // process the data
 *   }
 * } finally {
 *   if (in != null) {
 *     // throws an IOException if the data is corrupt
 *     in.close();
 *   }
 * }
 * }
 * </pre>
 */
public class EncryptedPackageInputStream extends InputStream {

    /**
     * The required encryption algorithm for the wrapped stream content
     */
    private static final String ENCRYPTION_ALGORITHM = "AES";

    /**
     * The cipher for decrypting the encrypted package data
     */
    private Cipher decryptCipher;

    /**
     * The public key for processing the signature data
     */
    private PGPPublicKey publicKey;

    /**
     * The stream used to store the encrypted data
     */
    private CipherInputStream encryptedDataStream;

    /**
     * The stream used to store the decompressed data
     */
    private InputStream decompressedDataStream;

    /**
     * The stream used to store the literal data
     */
    private InputStream literalDataStream;

    /**
     * The encrypted package
     */
    private final EncryptedPackage encryptedPackage;

    /**
     * The signature used to for signature content verification
     */
    private PGPSignature signature;

    /**
     * Constructs a new EncryptedPackageInputStream on the package data stored
     * in the file with the given file name.
     *
     * @param decryptionKey       the key for decrypting the package data
     * @param signaturePublicKey  the public key to use for verifying the package signature
     * @param packageFilename the name of the file containing package data to read.
     * @throws IOException         on IO error
     * @throws InvalidKeyException if the decryption key is invalid
     */
    public EncryptedPackageInputStream(byte[] decryptionKey, byte[] signaturePublicKey, String packageFilename)
        throws IOException, InvalidKeyException {
        this(decryptionKey, signaturePublicKey, new BufferedInputStream(new FileInputStream(packageFilename)), true);
    }

    /**
     * Constructs a new EncryptedPackageInputStream on the given stream.
     *
     * @param decryptionKey      the key for decrypting the package data
     * @param signaturePublicKey the public key to use for verifying the package signature
     * @param in                 the stream containing package data.  The stream is not closed
     *                           after initialization.
     * @throws IOException         on IO error
     * @throws InvalidKeyException if the decryption key is invalid
     */
    public EncryptedPackageInputStream(byte[] decryptionKey, byte[] signaturePublicKey, InputStream in)
        throws IOException, InvalidKeyException {
        this(decryptionKey, signaturePublicKey, in, false);
    }

    private EncryptedPackageInputStream(byte[] decryptionKey, byte[] signaturePublicKey, InputStream in,
                                        boolean closeOnFailure) throws IOException, InvalidKeyException {
        boolean initialized = false;
        try {
            this.encryptedPackage = EncryptedPackage.load(in);
            this.initCiphers(decryptionKey, signaturePublicKey);
            this.initStreams();
            initialized = true;
        } finally {
            if (!initialized && closeOnFailure) {
                in.close();
            }
        }
    }

    private void initCiphers(byte[] decryptionKey, byte[] signaturePublicKey)
        throws InvalidKeyException, IOException {

        SecretKeySpec key = new SecretKeySpec(decryptionKey, ENCRYPTION_ALGORITHM);
        try {
            this.decryptCipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            this.decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Error initializing encryption ciphers", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Error initializing encryption ciphers", e);
        }

        this.publicKey = getPublicKey(signaturePublicKey);
    }

    private void initStreams() throws IOException {
        byte[] signatureData = encryptedPackage.getSignature();

        PGPObjectFactory pgpFact = new PGPObjectFactory(signatureData);
        final PGPSignatureList sigList = (PGPSignatureList) pgpFact.nextObject();
        try {
            signature = sigList.get(0);
            signature.init(new BcPGPContentVerifierBuilderProvider(), publicKey);
        } catch (PGPException e) {
            throw new RuntimeException("Error initializing signature hashing algorithms", e);
        }

        InputStream dataStream = encryptedPackage.getEncryptedDataStream();
        encryptedDataStream = new CipherInputStream(dataStream, decryptCipher);

        PGPObjectFactory objectFactory = new PGPObjectFactory(encryptedDataStream);
        PGPCompressedData compressedData = (PGPCompressedData) objectFactory.nextObject();
        try {
            decompressedDataStream = compressedData.getDataStream();
        } catch (PGPException e) {
            throw new IOException("Could not decrompress package data. Package data is corrupted.", e);
        }

        objectFactory = new PGPObjectFactory(decompressedDataStream);
        PGPLiteralData d = (PGPLiteralData) objectFactory.nextObject();
        literalDataStream = d.getDataStream();
    }

    /**
     * Reads a byte from the package file.
     *
     * @return the byte read or -1 if the end of the file has been reached.
     * @throws IOException on IO error
     */
    @Override
    public int read() throws IOException {
        int b = literalDataStream.read();

        if (b > -1) {
            try {
                signature.update((byte) b);
            } catch (SignatureException e) {
                throw new IOException(e);
            }
        }

        return b;
    }

    /**
     * Reads some bytes from the package file.
     *
     * @param b   the buffer into which the data is read.
     * @param off the start offset in array <code>b</code> at which the data is written.
     * @param len the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or <code>-1</code>
     * if there is no more data because the end of the stream has been reached.
     * @throws IOException on IO error
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int i = literalDataStream.read(b, off, len);

        if (i > 0) {
            try {
                signature.update(b, off, i);
            } catch (SignatureException e) {
                throw new IOException(e);
            }
        }

        return i;
    }

    /**
     * Consumes the the rest of this stream, closes the underlying streams
     * holding the package data and verifies the package signature.
     *
     * @throws IOException on IO error, or if the signature does not match the data
     */
    @Override
    public void close() throws IOException {
        consumeContent();

        encryptedDataStream.close();
        decompressedDataStream.close();
        literalDataStream.close();

        try {
            if (!signature.verify()) {
                throw new IOException("Signature does not match data, data is corrupt");
            }
        } catch (SignatureException e) {
            throw new IOException("Signature does not match data, data is corrupt", e);
        } catch (PGPException e) {
            throw new IOException("Signature does not match data, data is corrupt", e);
        }
    }

    private static PGPPublicKey getPublicKey(byte[] signaturePublicKey) throws IOException {
        InputStream in = new ByteArrayInputStream(signaturePublicKey);
        try {
            InputStream decoder = PGPUtil.getDecoderStream(in);
            PGPPublicKeyRing keyRing = new PGPPublicKeyRing(decoder, new JcaKeyFingerprintCalculator());
            return keyRing.getPublicKey();
        } finally {
            in.close();
        }
    }

    /**
     * Consumes all remaining data in this package stream.  The underlying
     * data stream is not closed.
     *
     * @throws IOException on IO error
     */
    private void consumeContent() throws IOException {
        byte[] buffer = new byte[4096];
        while (read(buffer, 0, buffer.length) > -1) {
            /*
            don't need to do anything here as all data processing is done
            in the read method
             */
        }
    }
}
