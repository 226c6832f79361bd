/*
 * Pass-through EncryptionUtils for when encryption is off: every method returns the reference it
 * was given, so data stays plain bytes or text.
 */
package com.quanoren.commons.security;

import com.quanoren.commons.exception.InvalidInputException;

/**
 * No operation implementation of EncryptionUtils interface for use when
 * encryption is not required.
 */
public class EncryptionUtilsNoop implements EncryptionUtils
{
    /**
     * The single shared instance; the private constructor prevents others, and with no state it
     * can serve any caller.
     */
    public static final EncryptionUtilsNoop INSTANCE = new EncryptionUtilsNoop();

    private EncryptionUtilsNoop()
    {
    }

    @Override
    public byte[] encrypt(byte[] dataToEncrypt) throws InvalidInputException
    {
        return dataToEncrypt;
    }

    @Override
    public byte[] decrypt(byte[] encryptedData) throws InvalidInputException
    {
        return encryptedData;
    }

    @Override
    public String encrypt(String stringToEncrypt) throws InvalidInputException
    {
        return stringToEncrypt;
    }

    @Override
    public String decrypt(String stringToDecrypt) throws InvalidInputException
    {
        return stringToDecrypt;
    }

}
