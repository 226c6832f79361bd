/*
 * Checks `ComponentPersistence` on `Stage` objects stored under a temporary home directory.
 * `persistence()` builds a new instance on every call, so what one instance stores must be seen by
 * a later one. Storing with an existing UUID replaces that entry, while a new UUID with a name
 * already taken is refused. Deleting the last entry removes the `Stage` file, and lookups on an
 * empty store return null without creating a config directory.
 */
package com.quanoren.ensemble.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.reflect.TypeToken;
import com.quanoren.ensemble.exception.DuplicateComponentException;
import com.quanoren.ensemble.pipeline.model.Stage;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentPersistenceTest {

    @TempDir
    Path home;

    private ComponentPersistence<Stage> persistence() {
        // The home supplier returns the temp directory, and the `TypeToken` carries the full
        // `List<Stage>` type, which a `Class` cannot carry because of erasure.
        return new ComponentPersistence<>(() -> home.toString(), Stage.class, new TypeToken<List<Stage>>() {});
    }

    /**
     * Builds a stage for plugin `tagger` with one property, `path`, in group `Main`.
     */
    private static Stage stage(String name, UUID uuid, String path) {
        return Stage.builder().setName(name).setUuid(uuid).setPluginName("tagger").setPluginConfig(PluginConfig.builder()
                .addGroup(new ConfigPropertyGroup.Builder("Main", null).addProperty(
                        ConfigProperty.builder().setName("path").setValue(path))).build()).build();
    }

    /** Job: components are stored under the home directory, updated in place, found, listed and deleted. */
    @Test
    void storesUpdatesFindsListsAndDeletesComponents() throws Exception {
        Stage a = stage("a", UUID.randomUUID(), "/one");
        Stage b = stage("b", UUID.randomUUID(), "/one");
        persistence().store(a);
        persistence().store(b);
        // Same UUID as `a`, so storing replaces `a` rather than adding a third entry.
        Stage updated = a.copy().setPluginConfig(stage("a", a.getUuid(), "/two").getPluginConfig()).build();
        persistence().store(updated);

        ComponentPersistence<Stage> reread = persistence();
        assertEquals(2, reread.listAll().size());
        assertEquals("/two", reread.get(a.getUuid()).getPluginConfig().getPropertyValue("path"));
        assertEquals(b.getUuid(), reread.getByName("b").getUuid());
        // Entries live under `config/Stage` in the home directory.
        assertTrue(Files.exists(home.resolve("config").resolve("Stage")));

        // `delete` returns the removed component, here with the updated config.
        assertEquals(updated.getPluginConfig(), reread.delete(a.getUuid()).getPluginConfig());
        assertEquals(List.of(b.getUuid()), reread.listAll().stream().map(Stage::getUuid).toList());
        reread.delete(b.getUuid());
        // Deleting the last component removes the file itself.
        assertFalse(Files.exists(home.resolve("config").resolve("Stage")));
    }

    @Test
    void aNameTakenByAnotherComponentIsRefused() throws Exception {
        ComponentPersistence<Stage> persistence = persistence();
        persistence.store(stage("a", UUID.randomUUID(), "/one"));
        // Name `a` with a different UUID is refused, and the store still holds one entry.
        assertThrows(DuplicateComponentException.class, () -> persistence.store(stage("a", UUID.randomUUID(), "/two")));
        assertEquals(1, persistence.listAll().size());
    }

    @Test
    void unknownComponentsAreAbsent() throws Exception {
        ComponentPersistence<Stage> persistence = persistence();
        assertTrue(persistence.listAll().isEmpty());
        assertNull(persistence.get(UUID.randomUUID()));
        assertNull(persistence.getByName("a"));
        assertNull(persistence.delete(UUID.randomUUID()));
        // Lookups and deletes on an empty store create nothing on disk.
        assertFalse(Files.exists(home.resolve("config")));
    }
}
