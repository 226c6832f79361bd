/*
 * Declares a symmetric cipher contract: each encrypt method has a matching decrypt for raw bytes
 * and for text, and bad input is reported as InvalidInputException.
 */
package com.quanoren.commons.security;

import com.quanoren.commons.exception.InvalidInputException;

/**
 * Interface for encryption/decryption shared between components.
 */
public interface EncryptionUtils
{
    byte[] encrypt(byte[] dataToEncrypt) throws InvalidInputException;

    byte[] decrypt(byte[] encryptedData) throws InvalidInputException;

    String encrypt(String stringToEncrypt) throws InvalidInputException;

    String decrypt(String stringToDecrypt) throws InvalidInputException;
}
