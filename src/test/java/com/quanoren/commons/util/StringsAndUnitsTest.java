/*
 * Checks StorageUnit parsing, conversion and formatting, StringUtils wildcard patterns, prefix
 * lookups, CSV splitters and joiners, and EnumHelper.csvToEnum. Each assertion pairs an input with
 * its expected result, so the cases double as worked examples of the rules.
 */
package com.quanoren.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.quanoren.commons.exception.InvalidEnumException;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class StringsAndUnitsTest {

    @Test
    void storageUnitsConvertToBytesAndBack() throws Exception {
        // "3 MB" is 3 × 2^20 = 3,145,728 bytes.
        assertEquals(3L << 20, StorageUnit.toB("3 MB"));
        // A number with no unit is read as GB, so "2" becomes 2 × 2^30.
        assertEquals(2L << 30, StorageUnit.toB("2"));
        // Passing a default unit of B makes a bare "5" mean 5 bytes.
        assertEquals(5L, StorageUnit.toB("5", StorageUnit.B));
        // 1024 MB divided by 1024 is 1.0 GB.
        assertEquals(1.0, StorageUnit.toGB("1024 MB"));
        // humanReadable picks the largest unit that gives a whole number here, so 3 << 20 prints
        // "3 MB" and 512 stays in bytes.
        assertEquals("3 MB", StorageUnit.humanReadable(3 << 20));
        assertEquals("512 B", StorageUnit.humanReadable(512));
        assertEquals(2L << 30, StorageUnit.storageFromString("2 GB").getBytes());
        // An unknown unit fails as an enum error, while a missing number fails as
        // NumberFormatException.
        assertThrows(InvalidEnumException.class, () -> StorageUnit.toB("3 XB"));
        assertThrows(NumberFormatException.class, () -> StorageUnit.toB("MB"));
    }

    @Test
    void stringUtilsPatternsAndPrefixMatches() {
        // Only * is a wildcard; the dot and parentheses match literally.
        Pattern p = Pattern.compile(StringUtils.createRegexPattern("*.log(1)"));
        assertTrue(p.matcher("app.log(1)").matches());
        assertFalse(p.matcher("app.logs(1)").matches());
        // The whole name has to match, so a ".gz" suffix fails.
        assertFalse(p.matcher("app.log(1).gz").matches());

        NavigableMap<String, Integer> map = new TreeMap<>(Map.of("/a", 1, "/a/b", 2, "/x", 3));
        // The longest key that is a prefix wins. "/a/c" falls back to "/a", and "/b" has no prefix
        // in the map, so it gives null.
        assertEquals("/a/b", StringUtils.longestPrefixMatch("/a/b/c", map).getKey());
        assertEquals("/a", StringUtils.longestPrefixMatch("/a/c", map).getKey());
        assertNull(StringUtils.longestPrefixMatch("/b", map));
        // The last character goes up by one, so "ab" becomes "ac", the least string above every
        // string that starts with "ab".
        assertEquals("ac", StringUtils.leastStringGreaterThanAllPrefixed("ab"));
    }

    @Test
    void csvSplittersAndJoinersThroughTheirCallers() throws Exception {
        // Entries are trimmed, and an empty entry between commas is skipped.
        assertEquals(Map.of("a", "1", "b", "2"), StringUtils.COMMA_EQUALS_MAP_SPLITTER.split(" a=1 , ,b=2 "));
        assertEquals("a=1,b=2", StringUtils.COMMA_EQUALS_MAP_JOINER.join(ImmutableMap.of("a", 1, "b", 2)));
        // The null element is left out rather than written.
        assertEquals("a,c", StringUtils.CSV_JOINER.join(Arrays.asList("a", null, "c")));
        UUID id = UUID.randomUUID();
        // The trailing comma adds nothing, and the duplicate UUID is kept.
        assertEquals(Arrays.asList(id, id), StringUtils.stringsToUUIDs(id + " , " + id + ","));

        // Blank entries are skipped and the names are trimmed before matching.
        assertEquals(EnumSet.of(StorageUnit.KB, StorageUnit.MB), EnumHelper.csvToEnum(StorageUnit.class, " KB, ,MB "));
        // "KB,kb" is expected to be refused with InvalidEnumException.
        assertThrows(InvalidEnumException.class, () -> EnumHelper.csvToEnum(StorageUnit.class, "KB,kb"));
    }
}
