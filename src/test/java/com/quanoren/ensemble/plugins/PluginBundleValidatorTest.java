package com.quanoren.ensemble.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.ensemble.plugins.exception.InvalidPluginException;
import com.quanoren.ensemble.plugins.manifest.PluginBundleManifest;
import com.quanoren.ensemble.sdk.plugin.test.BundleJar;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginBundleValidatorTest {
    @TempDir
    Path dir;

    private final PluginBundleValidator validator = new PluginBundleValidator();

    private File jar(String name, String pluginJson) throws Exception {
        return BundleJar.write(dir.resolve(name), pluginJson).toFile();
    }

    @Test
    void validatesABundleAndRefusesBadOnes() throws Exception {
        List<PluginBundleManifest> bundles = validator.validatePluginBundleJar(jar("good.jar", BundleJar.pluginJson("1.0.0.0", BundleJar.STAGE)));
        assertEquals(1, bundles.size());
        assertEquals("tiny", bundles.get(0).getBundleName());
        assertEquals(2, bundles.get(0).getPlugins().size());

        assertEquals("Failed to find plugin manifest: META-INF/plugin/plugin.json",
                assertThrows(InvalidPluginException.class, () -> validator.validatePluginBundleJar(jar("none.jar", null))).getMessage());
        assertEquals("Missing bundle version in manifest", assertThrows(InvalidPluginException.class,
                () -> validator.validatePluginBundleJar(jar("noversion.jar", BundleJar.pluginJson("", BundleJar.STAGE)))).getMessage());
        assertTrue(assertThrows(InvalidPluginException.class,
                () -> validator.validatePluginBundleJar(jar("badtype.jar", BundleJar.pluginJson("1.0.0.0", BundleJar.CONNECTOR))))
                .getMessage().startsWith("Plugin declares it implements pluginType: " + BundleJar.CONNECTOR + " but actually implements"));
        assertThrows(InvalidPluginException.class, () -> validator.validatePluginBundleJar(jar("broken.jar", "{\"plugins\":")));
    }
}
