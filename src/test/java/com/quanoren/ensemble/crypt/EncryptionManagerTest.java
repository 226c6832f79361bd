/*
 * Checks that the encryption manager encrypts the PASSWORD values of a config and decrypts them
 * back without changing the config's concrete class. It also checks that a manager with a
 * different key cannot decrypt, that a 5-byte key is refused, and that the static export and
 * import helpers fail with RetryException while no shared instance is set.
 */
package com.quanoren.ensemble.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;
import com.quanoren.ensemble.sdk.config.Config;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.sdk.exception.RetryException;
import com.quanoren.ensemble.task.model.TaskConfig;

import org.junit.jupiter.api.Test;

class EncryptionManagerTest {

    /**
     * One group holds two PASSWORD properties, one with a value and one empty, so both the normal
     * case and the empty case pass through encryption.
     */
    private static final Config CONFIG = TaskConfig.builder().addGroup(new ConfigPropertyGroup.Builder("G", null)
            .setConfigProperties(ImmutableList.of(
                    ConfigProperty.builder().setName("p").setValue("pw").setType(PropertyType.PASSWORD),
                    ConfigProperty.builder().setName("empty").setValue("").setType(PropertyType.PASSWORD))))
            .build();

    @Test
    void keepsClassAndRefusesOtherKeyOrMissingManager() throws Exception {
        // Same 16-byte length as the manager's key but with its first byte set, so construction
        // accepts it as a valid but different key.
        byte[] otherKey = new byte[16];
        otherKey[0] = 1;
        EncryptionManager manager = new EncryptionManager(new byte[16]);

        Config encrypted = manager.encryptPasswords(CONFIG);
        assertEquals(TaskConfig.class, encrypted.getClass());
        // An empty password stays empty after encryption instead of being turned into ciphertext.
        assertEquals("", encrypted.getPropertyValue("empty"));
        assertEquals(CONFIG, manager.decryptPasswords(encrypted));
        // Decrypting a config that was never encrypted returns it unchanged.
        assertEquals(CONFIG, manager.decryptPasswords(CONFIG));
        assertThrows(EncryptionException.class, () -> new EncryptionManager(otherKey).decryptPasswords(encrypted));
        assertThrows(EncryptionException.class, () -> new EncryptionManager(new byte[5]));

        // The shared instance is static, so clearing it here holds for the rest of the run until
        // another test sets it again.
        EncryptionManager.setInstance(null);
        assertThrows(RetryException.class, () -> EncryptionManager.encryptPasswordsForExport(CONFIG));
        assertThrows(RetryException.class, () -> EncryptionManager.decryptPasswordsForImport(CONFIG));
    }
}
