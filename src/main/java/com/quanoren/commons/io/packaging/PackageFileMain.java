/*
 * Builds an encrypted, signed package from one input file on the command line. It decodes the
 * encryption key and key password from Base64, reads a PGP secret key ring file, and streams the
 * input into EncryptedPackageOutputStream, whose close writes the finished package to the output
 * path.
 */
package com.quanoren.commons.io.packaging;

import com.google.common.io.ByteStreams;
import com.quanoren.commons.io.packaging.encryption.EncryptedPackageOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * Utility class for generating packages from the command line
 */
public class PackageFileMain {

    /**
     * Loads the whole file into memory; the input stream is closed even if copying fails.
     */
    private static byte[] getFileData(String filename) throws IOException {
        InputStream in = new FileInputStream(filename);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteStreams.copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) {
        Security.addProvider(new BouncyCastleProvider());

        try {
            // Arguments in order: Base64 encryption key, secret key ring path, Base64 key
            // password, input path, output package path.
            byte[] encryptionKey = Base64.decode(args[0]);
            byte[] pgpKeyData = getFileData(args[1]);
            byte[] pgpKeyPassword = Base64.decode(args[2]);
            InputStream inputFile = new FileInputStream(args[3]);
            EncryptedPackageOutputStream outputFile = null;
            try {
                outputFile = new EncryptedPackageOutputStream(encryptionKey, pgpKeyData, pgpKeyPassword, args[4]);
                ByteStreams.copy(inputFile, outputFile);
                outputFile.flush();
            } finally {
                inputFile.close();
                if (outputFile != null) {
                    // Closing is what writes the tar package; flush only pushes buffered data to
                    // the temporary file.
                    outputFile.close();
                }
            }
        } catch (Exception e) {
            System.err.println("Failed to generate encrypted package");
            e.printStackTrace();
            // Any failure, including missing arguments, ends the process with a nonzero status.
            System.exit(-1);
        }
    }
}
