/*
 * Encrypts and decrypts the values of the PASSWORD properties of a config with the AES cipher of
 * EncryptionUtilsImpl, under the key the manager is made with. An encrypted value carries a prefix
 * that names the method, so encrypting leaves values that already have it alone, and decrypting
 * leaves plain values alone. Both return a new config of the same class as the one given.
 * The static export/import methods use the manager the host installs with setInstance; until one
 * is installed, encryption is not available and they throw RetryException.
 */
package com.quanoren.ensemble.crypt;

import com.quanoren.commons.exception.InvalidInputException;
import com.quanoren.commons.security.EncryptionUtils;
import com.quanoren.commons.security.EncryptionUtilsImpl;
import com.quanoren.ensemble.sdk.config.Config;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.sdk.exception.RetryException;

import java.security.GeneralSecurityException;

public class EncryptionManager {
    private static final String ENCRYPTED_PREFIX = "{AES}";

    private static volatile EncryptionManager instance;

    private final EncryptionUtils encryptionUtils;

    /**
     * @param key the AES key (16, 24 or 32 bytes).
     * @throws EncryptionException if the key cannot be used.
     */
    public EncryptionManager(final byte[] key) throws EncryptionException {
        try {
            encryptionUtils = new KeyEncryptionUtils(key);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("Unable to use the encryption key", e);
        }
    }

    /**
     * Installs the manager used by {@link #encryptPasswordsForExport} and {@link #decryptPasswordsForImport}.
     *
     * @param manager the manager holding the current key.
     */
    public static void setInstance(final EncryptionManager manager) {
        instance = manager;
    }

    /**
     * Encrypts the password values of a config for export with the current key.
     *
     * @param config the config that might contain passwords.
     * @return a config of the same class with the password values encrypted.
     * @throws EncryptionException if a value cannot be encrypted.
     * @throws RetryException if encryption is not available yet.
     */
    public static Config encryptPasswordsForExport(final Config config) throws EncryptionException, RetryException {
        return getInstance().encryptPasswords(config);
    }

    /**
     * Decrypts the password values of an imported config with the current key.
     *
     * @param config the config that might contain encrypted passwords.
     * @return a config of the same class with the password values decrypted.
     * @throws EncryptionException if a value cannot be decrypted (e.g. it was encrypted with another key).
     * @throws RetryException if encryption is not available yet.
     */
    public static Config decryptPasswordsForImport(final Config config) throws EncryptionException, RetryException {
        return getInstance().decryptPasswords(config);
    }

    public Config encryptPasswords(final Config config) throws EncryptionException {
        return transformPasswords(config, true);
    }

    public Config decryptPasswords(final Config config) throws EncryptionException {
        return transformPasswords(config, false);
    }

    private static EncryptionManager getInstance() throws RetryException {
        final EncryptionManager manager = instance;
        if (manager == null) {
            throw new RetryException("Encryption is not available yet");
        }
        return manager;
    }

    private Config transformPasswords(final Config config, final boolean encrypt) throws EncryptionException {
        if (config == null) {
            return null;
        }
        final Config.Builder<?, ?> builder = config.copy();
        for (final ConfigPropertyGroup.Builder group : builder.getBuilderPropertyGroups()) {
            for (final ConfigProperty.Builder property : group.getProperties()) {
                final String value = property.getValue();
                if (property.getType() != PropertyType.PASSWORD || value == null || value.isEmpty()
                        || value.startsWith(ENCRYPTED_PREFIX) == encrypt) {
                    continue;
                }
                try {
                    property.setValue(encrypt
                            ? ENCRYPTED_PREFIX + encryptionUtils.encrypt(value)
                            : encryptionUtils.decrypt(value.substring(ENCRYPTED_PREFIX.length())));
                } catch (InvalidInputException e) {
                    throw new EncryptionException("Unable to " + (encrypt ? "encrypt" : "decrypt")
                            + " the value of property " + property.getName(), e);
                }
            }
        }
        return builder.build();
    }

    private static final class KeyEncryptionUtils extends EncryptionUtilsImpl<byte[]> {
        private KeyEncryptionUtils(final byte[] key) throws GeneralSecurityException {
            super(key);
        }

        @Override
        protected byte[] getEncryptionKey(final byte[] key) {
            return key;
        }
    }
}
