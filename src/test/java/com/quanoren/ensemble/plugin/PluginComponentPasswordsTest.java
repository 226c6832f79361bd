/*
 * Checks that a stage's PASSWORD properties are encrypted on export and restored on import through
 * the shared EncryptionManager instance, with the source stage left as it was. It also checks that
 * password values masked with the no-change token are filled back in from a stored config.
 */
package com.quanoren.ensemble.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.google.common.collect.ImmutableList;
import com.quanoren.ensemble.crypt.EncryptionManager;
import com.quanoren.ensemble.pipeline.model.Stage;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class PluginComponentPasswordsTest {

    /**
     * One plain property, user, and one PASSWORD property, secret, so that only secret should
     * change.
     */
    static PluginConfig config(String password) {
        return PluginConfig.builder().addGroup(new ConfigPropertyGroup.Builder("Main", null).setConfigProperties(
                ImmutableList.of(ConfigProperty.builder().setName("user").setValue("admin"),
                        ConfigProperty.builder().setName("secret").setValue(password).setType(PropertyType.PASSWORD))))
                .build();
    }

    /** Job: a stage's PASSWORD values are encrypted for export and decrypted again on import. */
    @Test
    void stagePasswordsAreEncryptedForExportAndDecryptedOnImport() throws Exception {
        // encryptForExport and decryptForImport use this static instance, which stays set for
        // later tests in the same run.
        EncryptionManager.setInstance(new EncryptionManager(new byte[16]));
        Stage stage = Stage.builder().setName("s").setUuid(UUID.randomUUID())
                .setPluginName("plugin").setPluginConfig(config("pw")).build();

        Stage exported = stage.encryptForExport();
        String encrypted = exported.getPluginConfig().getPropertyValue("secret");
        assertNotEquals("pw", encrypted);
        assertEquals("admin", exported.getPluginConfig().getPropertyValue("user"));
        assertEquals("pw", stage.getPluginConfig().getPropertyValue("secret"));
        // Running export encryption again on an already exported config leaves it equal, so a
        // value is not encrypted twice.
        assertEquals(exported.getPluginConfig(), ConfigPropertyUtils.encryptPasswordsForExport(exported.getPluginConfig()));

        // Import restores the plain password and keeps the stage's UUID.
        Stage imported = exported.decryptForImport();
        assertEquals(stage.getPluginConfig(), imported.getPluginConfig());
        assertEquals(stage.getUuid(), imported.getUuid());
    }

    @Test
    void unchangedPasswordTokenIsRestoredFromStoredConfig() {
        // Only the PASSWORD property is replaced by NO_PASSWORD_CHANGE, and user keeps its value.
        PluginConfig masked = (PluginConfig) ConfigPropertyUtils.replacePasswordFieldsWithNoChangeToken(config("stored"));
        assertEquals(ConfigPropertyUtils.NO_PASSWORD_CHANGE, masked.getPropertyValue("secret"));
        assertEquals("admin", masked.getPropertyValue("user"));
        // Wherever the token is found, the stored value is put back, giving a config equal to the
        // stored one.
        assertEquals(config("stored"), ConfigPropertyUtils.updateUnchangedPasswords(masked, config("stored")));
    }
}
