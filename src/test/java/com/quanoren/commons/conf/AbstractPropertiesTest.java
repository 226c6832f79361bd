/*
 * Writes a base properties file and a matching .override file beside the compiled test classes,
 * loads them by name through an AbstractProperties subclass, and checks the lookup rules. The
 * finally block deletes both files, so a failing assertion does not leave them on the class path
 * for later runs.
 */
package com.quanoren.commons.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class AbstractPropertiesTest {

    /**
     * Exposes the name-taking constructor so the test can create an instance.
     */
    static class TestProperties extends AbstractProperties {
        TestProperties(String name) {
            super(name);
        }
    }

    @Test
    void overrideFileWinsOverTheBaseFile() throws Exception {
        // the files are read from the class path: put them beside this test's classes
        Path root = Paths.get(AbstractPropertiesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path base = root.resolve("abstract-properties-test.properties");
        Path override = root.resolve("abstract-properties-test.override");
        try {
            Files.writeString(base, "name=base\nsize=2 KB\ncount=7\nflag=true\n");
            // The override replaces name and also sets count to a value that is not a number.
            Files.writeString(override, "name=override\ncount=x\n");
            TestProperties p = new TestProperties("abstract-properties-test.properties");
            assertEquals("override", p.getProperty("name"));
            // "2 KB" is read as 2 × 1024 = 2048 bytes.
            assertEquals(2048, p.getStorageSizeProperty("size"));
            // The override's unparsable count wins over the base value 7, so the default 5 comes
            // back.
            assertEquals(5, p.getIntProperty("count", 5));
            assertTrue(p.getBooleanProperty("flag"));
            // A properties name with no file behind it is expected to give null lookups rather
            // than throw.
            assertNull(new TestProperties("missing.properties").getProperty("name"));
        } finally {
            Files.deleteIfExists(base);
            Files.deleteIfExists(override);
        }
    }
}
