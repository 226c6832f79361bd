/*
 * Fingerprints a certificate by taking the MD5 digest of its encoded bytes and passing that digest
 * to Hex.encode.
 */
package com.quanoren.commons.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

public class CertificateUtil {

    public static String getFingerprint(Certificate certificate)
        throws  NoSuchAlgorithmException,
                CertificateEncodingException {

        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // getEncoded throws CertificateEncodingException when the certificate cannot be encoded,
        // and that exception propagates to the caller.
        byte[] certBytes = certificate.getEncoded();
        byte[] digestBytes = messageDigest.digest(certBytes);

        return Hex.encode(digestBytes);
    }

}
