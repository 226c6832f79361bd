/*
 * Checks that IOUtils.generateHash returns the SHA-384 digest of everything in a stream and then
 * closes that stream.
 */
package com.quanoren.commons.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class IOUtilsTest {

    @Test
    void generateHashDigestsTheWholeStreamAndClosesIt() throws Exception {
        // 5000 repeats make 15000 bytes, and the digests match only if every one of those bytes is
        // hashed.
        byte[] data = "abc".repeat(5000).getBytes(StandardCharsets.UTF_8);
        // A one-element array lets the anonymous subclass record the close call from inside its
        // override.
        boolean[] closed = {false};
        ByteArrayInputStream in = new ByteArrayInputStream(data) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(data), IOUtils.generateHash(in));
        assertTrue(closed[0]);
    }
}
