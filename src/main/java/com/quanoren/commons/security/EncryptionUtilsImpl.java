/*
 * Implements EncryptionUtils with AES, using key bytes that a subclass derives from a context
 * object during construction. The constructor builds one encrypt cipher and one decrypt cipher,
 * initialises both once with that key and reuses them for every call. The string methods wrap the
 * byte methods and pass ciphertext through Base64Utils so it can travel as text.
 */
package com.quanoren.commons.security;

import com.google.common.base.Preconditions;
import com.quanoren.commons.exception.InvalidInputException;
import com.quanoren.commons.util.Base64Utils;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared utility class for encryption/decryption
 * shared between components.
 */
public abstract class EncryptionUtilsImpl<T> implements EncryptionUtils {
    private static final String ENCRYPTION_ALGORITHM = "AES";

    private final SecretKeySpec key;
    private final Cipher encryptCipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
    private final Cipher decryptCipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);

    /**
     * Produces a fresh random 128-bit AES key, 16 encoded bytes, without needing any instance.
     */
    public static SecretKeySpec generateEncryptionKey()
            throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance(ENCRYPTION_ALGORITHM);
        kgen.init(128);
        SecretKey skey = kgen.generateKey();
        byte[] rawKey = skey.getEncoded();
        return new SecretKeySpec(rawKey, ENCRYPTION_ALGORITHM);
    }

    protected EncryptionUtilsImpl(T context)
            throws GeneralSecurityException {
        // getEncryptionKey runs inside this constructor, before subclass field initialisers, so it
        // must work from context alone; a key length that AES rejects makes the init calls below
        // throw.
        this.key = new SecretKeySpec(this.getEncryptionKey(context),
                ENCRYPTION_ALGORITHM);
        this.encryptCipher.init(Cipher.ENCRYPT_MODE, this.key);
        this.decryptCipher.init(Cipher.DECRYPT_MODE, this.key);
    }

    /**
     * Synchronized because both byte methods share cipher objects that hold state during doFinal;
     * doFinal leaves each cipher ready for reuse with the same key.
     */
    @Override
    public synchronized byte[] encrypt(byte[] dataToEncrypt)
            throws InvalidInputException {
        try {
            return this.encryptCipher.doFinal(dataToEncrypt);
        } catch (BadPaddingException e) {
            throw new InvalidInputException(e);
        } catch (IllegalBlockSizeException e) {
            throw new InvalidInputException(e);
        }
    }

    @Override
    public synchronized byte[] decrypt(byte[] encryptedData)
            throws InvalidInputException {
        try {
            return this.decryptCipher.doFinal(encryptedData);
        } catch (BadPaddingException e) {
            throw new InvalidInputException(e);
        } catch (IllegalBlockSizeException e) {
            throw new InvalidInputException(e);
        }
    }

    @Override
    public String encrypt(String stringToEncrypt) throws InvalidInputException {
        // Null fails fast here instead of reaching the cipher; getBytes uses the platform default
        // charset.
        Preconditions.checkNotNull(stringToEncrypt);
        return Base64Utils.encode(this.encrypt(stringToEncrypt.getBytes()));
    }

    @Override
    public String decrypt(String encryptedString) throws InvalidInputException {
        Preconditions.checkNotNull(encryptedString);
        // Reverses encrypt(String) step by step, so both sides must use the same default charset.
        return new String(this.decrypt(Base64Utils.decodeBuffer(encryptedString)));
    }

    protected abstract byte[] getEncryptionKey(T context)
            throws GeneralSecurityException;
}
