package com.quanoren.ensemble.plugin;

import com.quanoren.ensemble.crypt.EncryptionException;
import com.quanoren.ensemble.crypt.EncryptionManager;
import com.quanoren.ensemble.sdk.config.Config;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.sdk.exception.RetryException;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

public class ConfigPropertyUtils
{
    /**
     * The value of a password field that is unchanged (want to use the already stored password).
     */
    public static final String NO_PASSWORD_CHANGE = "<@@%%--using stored password--%%@@>";

    /**
     * Encrypt all of the password fields for export. Encrypted values will be in the format that identifies
     * the encryption method so that they know what key was used to perform the decryption. The value will
     * not be decrypted (even if it currently is decrypted).
     * @param config The config that might contain passwords.
     * @throws EncryptionException If the encryption service does not support encryption.
     * @throws RetryException If the encryption service does not support encryption.
     */
    public static Config encryptPasswordsForExport(Config config) throws EncryptionException, RetryException
    {
        return EncryptionManager.encryptPasswordsForExport(config);
    }

    /**
     * Encrypt all of the password fields for export. Encrypted values will be in the format that identifies
     * the encryption method so that they know what key was used to perform the decryption. The value will
     * not be decrypted (even if it currently is decrypted).
     * @param config The config that might contain passwords.
     * @throws EncryptionException If the encryption service does not support encryption.
     * @throws RetryException If the encryption service does not support encryption.
     */
    public static PluginConfig encryptPasswordsForExport(PluginConfig config) throws EncryptionException, RetryException
    {
        return (PluginConfig) EncryptionManager.encryptPasswordsForExport(config);
    }

    /**
     * Decrypt all of the password fields for import. Encrypted values might be using a different encryption
     * key, and will therefore need to be encrypted with the current key and then decrypted.
     * @param config The config that might contain passwords.
     * @throws EncryptionException If any of the passwords cannot be decrypted.
     * @throws RetryException If the encryption service does not support encryption.
     */
    public static Config decryptPasswordsForImport(Config config) throws EncryptionException, RetryException
    {
        return EncryptionManager.decryptPasswordsForImport(config);
    }

    /**
     * Decrypt all of the password fields for import. Encrypted values might be using a different encryption
     * key, and will therefore need to be encrypted with the current key and then decrypted.
     * @param config The config that might contain passwords.
     * @throws EncryptionException If any of the passwords cannot be decrypted.
     * @throws RetryException If the encryption service does not support encryption.
     */
    public static PluginConfig decryptPasswordsForImport(PluginConfig config) throws EncryptionException, RetryException
    {
        return (PluginConfig) EncryptionManager.decryptPasswordsForImport(config);
    }

    public static Config updateUnchangedPasswords(Config incomingConfig, Config persistedConfig)
    {
        Config outConfig = incomingConfig;
        if (incomingConfig != null && persistedConfig != null)
        {
            Config.Builder<?, ?> builder = incomingConfig.copy();
            // restore the stored value of every password field that still holds the no-change token
            for (ConfigPropertyGroup.Builder propertyGroup : builder.getBuilderPropertyGroups())
            {
                for (ConfigProperty.Builder prop : propertyGroup.getProperties())
                {
                    if (prop.getType() != null && prop.getType().equals(PropertyType.PASSWORD)
                            && prop.getValue().equals(ConfigPropertyUtils.NO_PASSWORD_CHANGE))
                    {
                        prop.setValue(persistedConfig.getPropertyValue(prop.getName()));
                    }
                }
            }
            outConfig = builder.build();
        }
        return outConfig;
    }

    public static Config replacePasswordFieldsWithNoChangeToken(Config config)
    {
        if (config != null)
        {
            Config.Builder<?, ?> builder = config.copy();

            // mask every password field with the no-change token
            for (ConfigPropertyGroup.Builder propertyGroup : builder.getBuilderPropertyGroups())
            {
                for (ConfigProperty.Builder prop : propertyGroup.getProperties())
                {
                    if (prop.getType() != null && prop.getType().equals(PropertyType.PASSWORD))
                    {
                        prop.setValue(ConfigPropertyUtils.NO_PASSWORD_CHANGE);
                    }
                }
            }
            config = builder.build();
        }

        return config;
    }
}
