/*
 * Builds one signed, encrypted package for the whole class through PackageFileMain.main, then
 * reads it back with EncryptedPackageInputStream. buildPackage fills a random AES key, generates
 * signer and other RSA key rings, writes the signer's secret ring to the temp directory, wraps
 * DATA in a tar archive with ArchivePackageWriter, and passes everything to main. All tests share
 * the static key, rings and package path, so they depend on @BeforeAll having run. The tests cover
 * a good read-back, a wrong verifying key and a wrong passphrase.
 */
package com.quanoren.commons.io.packaging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.commons.io.packaging.encryption.EncryptedPackageInputStream;
import com.quanoren.commons.io.packaging.encryption.EncryptedPackageOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackageFileMainTest {

    /**
     * The array stays zero until buildPackage fills it with random bytes; 32 bytes gives a 256-bit
     * AES key.
     */
    private static final byte[] AES_KEY = new byte[32];
    private static final byte[] DATA = "line one\nline two\n".repeat(1000).getBytes(StandardCharsets.UTF_8);

    @TempDir
    static Path dir;

    private static PGPKeyRingGenerator signer;
    private static PGPKeyRingGenerator other;
    private static Path pkg;

    @BeforeAll
    static void buildPackage() throws Exception {
        new SecureRandom().nextBytes(AES_KEY);
        signer = keyRing("Signer <s@example.invalid>");
        other = keyRing("Other <o@example.invalid>");
        // The secret ring goes to a file because main takes its path, not its bytes.
        Path secretRing = Files.write(dir.resolve("signer.sec"), signer.generateSecretKeyRing().getEncoded());

        // the payload is itself a package, as read back through ArchivePackageReader
        Path input = dir.resolve("input.tar");
        // Closing the writer finishes the archive before main reads it as input.
        try (ArchivePackageWriter writer = new ArchivePackageWriter(input.toString())) {
            writer.writeFile("data.txt", DATA.length, new ByteArrayInputStream(DATA));
        }
        pkg = dir.resolve("out.pkg");
        // The arguments are, in order: the Base64 AES key, the secret ring path, the Base64
        // passphrase, the input path and the output path. The passphrase must match the one
        // keyRing used to protect the secret key.
        PackageFileMain.main(new String[] {
            Base64.getEncoder().encodeToString(AES_KEY), secretRing.toString(),
            Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8)),
            input.toString(), pkg.toString()});
    }

    private static PGPKeyRingGenerator keyRing(String id) throws Exception {
        RSAKeyPairGenerator rsa = new RSAKeyPairGenerator();
        // Uses public exponent 65537, a 1024-bit modulus and prime certainty 12.
        rsa.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 1024, 12));
        PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
        // The key is self-certified with SHA-1 signatures, and its secret part is encrypted with
        // AES-128 under the passphrase "secret".
        return new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
            new BcPGPKeyPair(PGPPublicKey.RSA_GENERAL, rsa.generateKeyPair(), new Date()), id, sha1, null, null,
            new BcPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA1),
            new BcPBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_128, sha1).build("secret".toCharArray()));
    }

    @Test
    void packageReadsBackAndVerifies() throws Exception {
        // Verifies with the signer's public ring, so the payload decrypts and the tar entry reads
        // back byte for byte.
        try (ArchivePackageReader reader = new ArchivePackageReader(new EncryptedPackageInputStream(
            AES_KEY, signer.generatePublicKeyRing().getEncoded(), pkg.toString()))) {
            assertArrayEquals(DATA, reader.readFile("data.txt").readAllBytes());
        }
    }

    @Test
    void otherSignerFailsOnClose() throws Exception {
        EncryptedPackageInputStream in = new EncryptedPackageInputStream(
            AES_KEY, other.generatePublicKeyRing().getEncoded(), pkg.toString());
        // Nothing is read, yet close is expected to verify the signature against the other key
        // ring and fail.
        IOException e = assertThrows(IOException.class, in::close);
        assertTrue(e.getMessage().startsWith("Signature does not match"), e.getMessage());
    }

    @Test
    void wrongPassphraseIsRefused() throws Exception {
        byte[] secretRing = signer.generateSecretKeyRing().getEncoded();
        // A wrong passphrase fails as soon as the constructor loads the private key, so nothing
        // reaches the null output stream.
        InvalidKeyException e = assertThrows(InvalidKeyException.class, () -> new EncryptedPackageOutputStream(
            AES_KEY, secretRing, "wrong".getBytes(StandardCharsets.UTF_8), OutputStream.nullOutputStream()));
        assertEquals("Could not load signature private key", e.getMessage());
    }
}
