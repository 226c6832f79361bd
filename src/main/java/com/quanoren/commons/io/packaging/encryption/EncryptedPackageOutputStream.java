package com.quanoren.commons.io.packaging.encryption;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;

/**
 * <p>
 * A class for writing data to an encrypted package. The written data is
 * compressed and encrypted using AES into a temporary file, and signed using
 * the private key provided to it. On close, the encrypted data and its
 * signature are written to the target stream as a tar package.
 * </p><p>
 * Can be used like so to generate a package:
 * </p>
 * <pre>
 * {@code
 * OutputStream out = null;
 * InputStream data = null;
 * try {
 *   out = new EncryptedPackageOutputStream(encryptionKey, signatureKey, signaturePassword,
 *       new BufferedOutputStream(new FileOutputStream("example-package")));
 *
 *   data = new BufferedInputStream(new FileInputStream(filename));
 *   ByteStreams.copy(data, out);
 * } finally {
 *   if (data != null) {
 *     data.close();
 *   }
 *
 *   if (out != null) {
 *     out.close();
 *   }
 * }
 * }
 * </pre>
 */
public class EncryptedPackageOutputStream extends OutputStream {

    /**
     * The prefix to use for temporary file creation
     */
    private static final String TMP_PREFIX = "data";

    /**
     * The suffix to use for temporary file creation
     */
    private static final String TMP_SUFFIX = ".tmp";

    /**
     * The required encryption algorithm for the wrapped stream content
     */
    private static final String ENCRYPTION_ALGORITHM = "AES";

    /**
     * The required hashing algorithm for used for package data signing/verification
     */
    private static final int HASHING_ALGORITHM = HashAlgorithmTags.SHA1;

    /**
     * The buffer size to use for copying data across byte streams
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * The cipher used for encrypting the package data
     */
    private Cipher encryptCipher;

    /**
     * The secret key for signing the package
     */
    private PGPSecretKey secretKey;

    /**
     * The private key for signing the package
     */
    private PGPPrivateKey privateKey;

    /**
     * The public key for signing the package
     */
    private PGPPublicKey publicKey;

    /**
     * The generator used for generating package signatures
     */
    private PGPSignatureGenerator signatureGenerator;

    /**
     * The file where the encrypted package data is stored
     */
    private File packageTempFile;

    /**
     * The stream used to store the encrypted package data in the temporary file
     */
    private BufferedOutputStream packageDataStream;

    /**
     * The stream used to store the encrypted data
     */
    private CipherOutputStream encryptedDataStream;

    /**
     * The stream used to store the compressed data
     */
    private OutputStream compressedDataStream;

    /**
     * The stream used to store the literal data
     */
    private OutputStream literalDataStream;

    /**
     * The output stream for the created package
     */
    private final OutputStream out;

    /**
     * Constructs a new EncryptedPackageOutputStream writing to the file with
     * the given name.
     *
     * @param encryptionKey       the key for encrypting the package data
     * @param signaturePrivateKey the PGP secret key ring to use for signing the package data
     * @param signaturePassword   the password to use to access the private key
     * @param packageFilename     the name of the package file to write
     * @throws IOException         if the target file cannot be created
     * @throws InvalidKeyException if the private key cannot be loaded or the encryption key is invalid
     */
    public EncryptedPackageOutputStream(byte[] encryptionKey, byte[] signaturePrivateKey,
                                        byte[] signaturePassword, String packageFilename)
        throws IOException, InvalidKeyException {
        this(encryptionKey, signaturePrivateKey, signaturePassword,
            new BufferedOutputStream(new FileOutputStream(packageFilename)), true);
    }

    /**
     * Constructs a new EncryptedPackageOutputStream on the given stream.  The
     * target stream receives the package data and is closed after use.
     *
     * @param encryptionKey       the key for encrypting the package data
     * @param signaturePrivateKey the PGP secret key ring to use for signing the package data
     * @param signaturePassword   the password to use to access the private key
     * @param out                 the output stream where the package should be written
     * @throws IOException         on IO error
     * @throws InvalidKeyException if the private key cannot be loaded or the encryption key is invalid
     */
    public EncryptedPackageOutputStream(byte[] encryptionKey, byte[] signaturePrivateKey, byte[] signaturePassword,
                                        OutputStream out) throws IOException, InvalidKeyException {
        this(encryptionKey, signaturePrivateKey, signaturePassword, out, false);
    }

    private EncryptedPackageOutputStream(byte[] encryptionKey, byte[] signaturePrivateKey, byte[] signaturePassword,
                                         OutputStream out, boolean closeOnFailure)
        throws IOException, InvalidKeyException {
        this.out = out;
        boolean initialized = false;
        try {
            this.initCiphers(encryptionKey, signaturePrivateKey, signaturePassword);
            this.initStreams();
            initialized = true;
        } finally {
            if (!initialized && closeOnFailure) {
                out.close();
            }
        }
    }

    private void initCiphers(byte[] encryptionKey, byte[] signaturePrivateKey,
                             byte[] signaturePassword) throws IOException, InvalidKeyException {

        try {
            secretKey = getSecretKey(signaturePrivateKey);
            privateKey = getPrivateKey(signaturePassword);
            publicKey = getPublicKey();
        } catch (PGPException e) {
            throw new InvalidKeyException("Could not load signature private key", e);
        }

        SecretKeySpec key = new SecretKeySpec(encryptionKey, ENCRYPTION_ALGORITHM);
        try {
            this.encryptCipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException("Error initializing encryption ciphers", ex);
        } catch (NoSuchPaddingException ex) {
            throw new RuntimeException("Error initializing encryption ciphers", ex);
        }
    }

    private void initStreams() throws IOException {
        this.initSignatureGenerator();

        packageTempFile = File.createTempFile(TMP_PREFIX, TMP_SUFFIX);
        packageDataStream = new BufferedOutputStream(new FileOutputStream(packageTempFile));
        encryptedDataStream = new CipherOutputStream(packageDataStream, encryptCipher);

        PGPCompressedDataGenerator compressedDataGenerator
            = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
        compressedDataStream = compressedDataGenerator.open(encryptedDataStream);

        PGPLiteralDataGenerator literalDataGenerator = new PGPLiteralDataGenerator();
        literalDataStream = literalDataGenerator.open(
            compressedDataStream,  // the compressed output stream
            PGPLiteralData.BINARY,
            "package.dat",         // "filename" to store
            new Date(),            // time stamp
            new byte[BUFFER_SIZE]  // buffer to use
        );
    }

    private void initSignatureGenerator() {
        try {
            PGPContentSignerBuilder signerBuilder
                = new BcPGPContentSignerBuilder(publicKey.getAlgorithm(), HASHING_ALGORITHM);
            signatureGenerator = new PGPSignatureGenerator(signerBuilder);
            signatureGenerator.init(PGPSignature.BINARY_DOCUMENT, privateKey);
        } catch (PGPException e) {
            throw new RuntimeException("Error initializing signature hashing algorithms", e);
        }

        if (publicKey.getUserIDs().hasNext()) {
            PGPSignatureSubpacketGenerator spGen =
                new PGPSignatureSubpacketGenerator();
            spGen.setSignerUserID(false, (String) publicKey.getUserIDs().next());
            signatureGenerator.setHashedSubpackets(spGen.generate());
        }
    }

    /**
     * Writes a byte to the package file.
     *
     * @param b the byte to write
     * @throws IOException on IO error
     */
    @Override
    public void write(int b) throws IOException {
        literalDataStream.write(b);

        try {
            signatureGenerator.update((byte) b);
        } catch (SignatureException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes some bytes to the package file.
     *
     * @param b   the bytes to write
     * @param off the start offset of stored data
     * @param len the maximum number of bytes to write
     * @throws IOException on IO error
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        literalDataStream.write(b, off, len);

        try {
            signatureGenerator.update(b, off, len);
        } catch (SignatureException e) {
            throw new IOException(e);
        }
    }

    /**
     * Flushes the data stored in this stream
     *
     * @throws IOException on IO error
     */
    @Override
    public void flush() throws IOException {
        literalDataStream.flush();
        compressedDataStream.flush();
        encryptedDataStream.flush();
        packageDataStream.flush();
    }

    /**
     * Closes the stream for a package. This writes the package to the
     * underlying stream where the package should be written.
     *
     * @throws IOException on IO error
     */
    @Override
    public void close() throws IOException {
        if (!packageTempFile.exists()) {
            return;
        }

        InputStream data = null;
        try {
            literalDataStream.close();
            compressedDataStream.close();
            encryptedDataStream.close();
            packageDataStream.close();

            data = new BufferedInputStream(new FileInputStream(packageTempFile));

            long size = packageTempFile.length();
            byte[] signature;
            try {
                signature = getSignature();
            } catch (SignatureException e) {
                throw new IOException("Could not calculate signature, input data is corrupt", e);
            } catch (PGPException e) {
                throw new IOException("Could not calculate signature, input data is corrupt", e);
            }

            EncryptedPackage encryptedPackage = new EncryptedPackage(data, size, signature);
            encryptedPackage.write(out);
        } finally {
            packageTempFile.delete();
            if (data != null) {
                data.close();
            }
        }
    }

    private byte[] getSignature() throws SignatureException, IOException, PGPException {
        return signatureGenerator.generate().getEncoded();
    }

    /**
     * Gets the secret key from the given PGP secret key ring data.  The data
     * is read through the decoder stream from BouncyCastle.
     *
     * @param signaturePrivateKey the PGP secret key ring data to load
     * @return the secret key from the given key ring
     * @throws IOException  on IO error
     * @throws PGPException if the key ring cannot be loaded
     */
    private PGPSecretKey getSecretKey(byte[] signaturePrivateKey)
        throws IOException, PGPException {

        InputStream in = new ByteArrayInputStream(signaturePrivateKey);
        try {
            InputStream decoder = PGPUtil.getDecoderStream(in);
            PGPSecretKeyRing keyRing = new PGPSecretKeyRing(decoder, new JcaKeyFingerprintCalculator());
            return keyRing.getSecretKey();
        } finally {
            in.close();
        }
    }

    /**
     * Gets the private key by extracting it from the loaded secret key, using
     * the given password as the decryption key.
     *
     * @param signaturePassword the password to use to access the private key
     * @return the private key from the secret key
     * @throws PGPException if the private key cannot be extracted
     */
    private PGPPrivateKey getPrivateKey(byte[] signaturePassword) throws PGPException {
        return secretKey.extractPrivateKey(
            new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
                .build(new String(signaturePassword).toCharArray())
        );
    }

    private PGPPublicKey getPublicKey() {
        return secretKey.getPublicKey();
    }
}
