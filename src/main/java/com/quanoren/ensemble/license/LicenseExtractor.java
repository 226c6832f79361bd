/*
 * Turns license files into License objects. Text licenses are cut down to the content between the
 * header and footer, base64-decoded and gunzipped; those bytes, or a binary file read directly,
 * are decrypted by EncryptedPackageInputStream with a decryption key and the packaged public key.
 * The decrypted archive is then walked, and its non-manifest file is parsed as JSON into a
 * License. Both keys are loaded on first use and cached per extractor instance. The result is
 * re-stamped with the current time as its upload date, which also moves its expiration.
 */
package com.quanoren.ensemble.license;

import com.google.common.io.ByteStreams;
import com.quanoren.commons.io.packaging.ArchivePackageReader;
import com.quanoren.commons.io.packaging.encryption.EncryptedPackageInputStream;
import com.quanoren.commons.util.Base64Utils;
import com.quanoren.commons.util.GsonHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.commons.codec.binary.Base64InputStream;

public class LicenseExtractor {
	
	private static final String PACKAGE_PUBLIC_KEY = "package.asc";
	
    private byte[] decryptionKey = null;
    private byte[] publicKey = null;
    
    
    /**
     * Case-insensitive suffix test: "LICENSE.BIN" counts as binary, while "license.plk" is treated
     * as text.
     */
    public static boolean isBinaryFormat(String filename) {
    	return filename.toLowerCase().endsWith(License.BINARY_EXTENSION.toLowerCase());
    }

    public License extractLicense(String filename) throws IOException, InvalidKeyException {
    	return extractLicense(filename, isBinaryFormat(filename));
    }

    public License extractLicense(String filename, boolean binaryFormat) throws IOException, InvalidKeyException {
        InputStream in = new FileInputStream(filename);
        if (!binaryFormat) {
        	// handle base64 gzipped format
            in = new GZIPInputStream(new Base64InputStream(extractLicenseFromText(in)));
        }
        return extractLicenseFromBinary(in);
    }

    public License extractLicense(InputStream in) throws IOException, InvalidKeyException {
        // Unlike the filename overloads, this one always treats the input as the base64 gzipped
        // text form.
        return extractLicenseFromBinary(new GZIPInputStream(new Base64InputStream(extractLicenseFromText(in))));
    }
    
    public String getPackageDir() {
    	return System.getProperty("java.io.tmpdir");
    }
    
    /**
     * Loads the package public key from the classpath.
     * 
     * @return public key data
     * @throws IOException if the key could not be read
     */
    public static byte[] loadPackagePublicKey() throws IOException {
        InputStream licenseStream = LicenseExtractor.class.getResourceAsStream("/com/quanoren/ensemble/license/" + PACKAGE_PUBLIC_KEY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteStreams.copy(licenseStream, out);
        return out.toByteArray();
    }


    private InputStream extractLicenseFromText(InputStream in) throws IOException, UnsupportedEncodingException {
        StringBuilder buffer = new StringBuilder();
        // Reads the whole stream into memory 2048 characters at a time; read returns -1 at the
        // end, which stops the loop, and a count of 0 appends nothing.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, License.ENCODING))) {
            int count;
            char[] tmp = new char[2048];
            do {
                count = reader.read(tmp);
                if (count > 0) {
                    buffer.append(tmp, 0, count);
                }
            } while (count >= 0);
        }
        int idx = buffer.indexOf(License.HEADER);
        if (idx == -1) {
            throw new IOException("Header not found");
        }
        // Removes everything up to and including the header, so the footer search starts after it.
        buffer.delete(0, idx + License.HEADER.length());
        idx = buffer.indexOf(License.FOOTER);
        if (idx == -1) {
            throw new IOException("Footer not found");
        }
        // Only the footer itself is removed; any text after it stays in the returned stream.
        buffer.delete(idx, idx + License.FOOTER.length());
        return new ByteArrayInputStream(buffer.toString().getBytes());
    }

    private License extractLicenseFromBinary(InputStream in) throws IOException, InvalidKeyException  {
        getPackageDir();
        final byte[] decryptionKey = getDecryptionKey();
        final byte[] publicKey = getPublicKey();
        EncryptedPackageInputStream decryptedData = new EncryptedPackageInputStream(decryptionKey, publicKey, in);
        License license = null;
        try (ArchivePackageReader reader = new ArchivePackageReader(decryptedData)) {
            // The loop continues while nextFile yields a stream or atEntry still reports an entry,
            // so an entry with no stream does not end the walk early.
            for (InputStream data; (data = reader.nextFile()) != null || reader.atEntry();) {
                // Every entry other than package.manifest that is not a directory is parsed; if
                // there are several, the last one parsed is returned.
                if (!"package.manifest".equals(reader.getCurrentFileName()) && !reader.isDirectory()) {
                    license = GsonHelper.fromJson(data, License.class);
                }
            }
        }
        // Returns null when no license entry was found. Otherwise build recomputes the expiration
        // from the current time plus the term.
        return (license == null) ? null : license.copy().setUploadDate(new Date()).build();
    }

    private byte[] getDecryptionKey() {
        // The key is loaded once per instance and reused on later extractions.
        if (this.decryptionKey == null) {
            this.decryptionKey = loadDecryptionKey();
        }
        return this.decryptionKey;
    }
    
    private byte[] getPublicKey() throws IOException {
        if (this.publicKey == null) {
            this.publicKey = loadPackagePublicKey();
        }
        return this.publicKey;
    }

    private byte[] loadDecryptionKey() {
        String keyData = "DECRYPTION_KEY_PLACEHOLDER";
        return Base64Utils.decodeBuffer(keyData);
    }

}
