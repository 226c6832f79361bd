/*
 * Writes throwaway bundle jars into a per-test folder and checks that PluginBundleValidator
 * refuses two of them with InvalidPluginException. One jar's plugin.json has an empty version, and
 * its exact message is checked; the other's plugin.json is cut off mid-JSON.
 */
package com.quanoren.ensemble.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quanoren.ensemble.plugins.exception.InvalidPluginException;
import com.quanoren.ensemble.sdk.plugin.test.BundleJar;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refusals the harness's job test (PluginTestHarnessTest.job7) does not take: no version, unreadable manifest. */
class PluginBundleValidatorTest {
    @TempDir
    Path dir;

    private final PluginBundleValidator validator = new PluginBundleValidator();

    /**
     * Packs the two tiny plugin classes and the given plugin.json into a jar of this name inside
     * the temp folder.
     */
    private File jar(String name, String pluginJson) throws Exception {
        return BundleJar.write(dir.resolve(name), pluginJson).toFile();
    }

    @Test
    void refusesAMissingVersionAndABrokenManifest() throws Exception {
        // An empty version string counts as missing, and the message is compared exactly, so
        // rewording it in the validator breaks this test.
        assertEquals("Missing bundle version in manifest", assertThrows(InvalidPluginException.class,
                () -> validator.validatePluginBundleJar(jar("noversion.jar", BundleJar.pluginJson("", BundleJar.STAGE)))).getMessage());
        // Truncated JSON must also come out as InvalidPluginException rather than as a raw parse
        // error.
        assertThrows(InvalidPluginException.class, () -> validator.validatePluginBundleJar(jar("broken.jar", "{\"plugins\":")));
    }
}
