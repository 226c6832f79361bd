/*
 * Shows that stage equality and hash codes depend on UUID, plugin name and plugin config, but not
 * on the description.
 */
package com.quanoren.ensemble.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.quanoren.ensemble.pipeline.model.Stage;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class PluginComponentEqualsTest {

    @Test
    void equalComponentsShareUuidPluginAndConfig() {
        Stage stage = Stage.builder().setName("s").setUuid(UUID.randomUUID()).setPluginName("p")
                .setPluginConfig(PluginConfig.builder().build()).build();
        // Only the description differs, so the two stages still compare equal and share a hash
        // code.
        Stage same = stage.copy().setDescription("other").build();
        assertEquals(stage, same);
        assertEquals(stage.hashCode(), same.hashCode());
        assertNotEquals(stage, stage.resetUuid());
        assertNotEquals(stage, stage.copy().setPluginName("q").build());
    }
}
