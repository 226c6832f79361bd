/*
 * Round-trips a string through EncryptionUtilsImpl, using a subclass keyed by a freshly generated
 * key. It then checks that PasswordUtils.decryptPassword decrypts an encrypted value and returns a
 * 32-hex-digit value unchanged.
 */
package com.quanoren.commons.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quanoren.commons.exception.InvalidInputException;
import com.quanoren.commons.util.Base64Utils;
import com.quanoren.commons.util.PasswordUtils;

import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

class EncryptionTest {

    /**
     * getEncryptionKey hands back the supplied bytes unchanged, so the generated key is used as
     * is.
     */
    static class KeyedEncryption extends EncryptionUtilsImpl<byte[]> {
        KeyedEncryption(byte[] key) throws GeneralSecurityException {
            super(key);
        }

        @Override
        protected byte[] getEncryptionKey(byte[] key) {
            return key;
        }
    }

    @Test
    void encryptsAndDecryptsAndPassesMd5ValuesThrough() throws Exception {
        EncryptionUtils encryption = new KeyedEncryption(EncryptionUtilsImpl.generateEncryptionKey().getEncoded());
        String secret = encryption.encrypt("s3cret");
        assertNotEquals("s3cret", secret);
        assertEquals("s3cret", encryption.decrypt(secret));
        // Five bytes in Base64 are expected to be refused as ciphertext with
        // InvalidInputException.
        assertThrows(InvalidInputException.class, () -> encryption.decrypt(Base64Utils.encode(new byte[5])));

        String md5 = "0123456789abcdef0123456789abcdef";
        // A 32-hex-digit value is returned as given, while the encrypted secret is decrypted.
        assertEquals(md5, PasswordUtils.decryptPassword(encryption, md5));
        assertEquals("s3cret", PasswordUtils.decryptPassword(encryption, secret));
    }
}
