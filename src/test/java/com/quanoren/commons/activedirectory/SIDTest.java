/*
 * Checks that SID strings parse to their binary form and print back unchanged. It also checks that
 * ordering compares sub-authority values before length, and that malformed strings are refused.
 */
package com.quanoren.commons.activedirectory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SIDTest {

    @Test
    void parsesFormatsAndCompares() {
        SID admins = SID.parseString("S-1-5-32-544");
        assertEquals("S-1-5-32-544", admins.toString());
        // The SID layout is revision, count and a 6-byte authority, plus two 4-byte
        // sub-authorities here, which makes 16 bytes.
        assertEquals(16, admins.getBytes().length);
        assertEquals(SID.ADMINISTRATORS, new SID(admins.getBytes()));
        // An authority above 32 bits prints in hex, and a sub-authority at the unsigned 32-bit
        // maximum survives the round trip.
        assertEquals("S-1-0x100000000-4294967295", SID.parseString("S-1-0x100000000-4294967295").toString());

        SID builtin = SID.parseString("S-1-5-32");
        assertTrue(builtin.compareTo(admins) < 0 && admins.compareTo(builtin) > 0);
        assertNotEquals(builtin, admins);
        assertTrue(admins.compareTo(SID.USERS) < 0);
        // S-1-5-21-9 has more parts yet sorts first, because 21 is below 32.
        assertTrue(SID.parseString("S-1-5-21-9").compareTo(builtin) < 0);

        assertThrows(IllegalArgumentException.class, () -> SID.parseString("X-1-5"));
        assertThrows(IllegalArgumentException.class, () -> SID.parseString("S-1"));
    }
}
