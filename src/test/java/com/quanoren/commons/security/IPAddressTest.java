/*
 * Checks IPAddressAllowDenyProcessor's allow and deny decision, and IPAddressAndMask parsing and
 * conversion to CIDR, NFS and CIFS forms. The first test loops over one address for each case of
 * the allow and deny lists, under both values of the order flag.
 */
package com.quanoren.commons.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.UnknownHostException;
import java.util.List;

import org.junit.jupiter.api.Test;

class IPAddressTest {

    @Test
    void theListEvaluatedLastWinsWhenBothOrNeitherMatch() throws Exception {
        // The allow list is separated by a space and the deny list by a comma. Masks appear both
        // as prefix lengths and in dotted form.
        String allow = "10.0.0.0/8 192.168.1.5", deny = "10.1.0.0/255.255.0.0,172.16.0.0/12";
        // both match, only allow, only deny, neither
        String[] addresses = { "10.1.2.3", "192.168.1.5", "172.20.0.1", "8.8.8.8" };
        // An address that matches only one list follows that list under either flag. When both
        // lists or neither match, "true" gives false and "false" gives true.
        boolean[] allowFirst = { false, true, false, false }, denyFirst = { true, true, false, true };
        for (int i = 0; i < addresses.length; i++) {
            assertEquals(allowFirst[i], IPAddressAllowDenyProcessor.validateAllowDenyList(allow, deny, "true", addresses[i]));
            assertEquals(denyFirst[i], IPAddressAllowDenyProcessor.validateAllowDenyList(allow, deny, "false", addresses[i]));
        }
    }

    @Test
    void addressesParseInEveryFormAndConvertToCifs() throws Exception {
        assertEquals("10.1.0.0/16", new IPAddressAndMask("10.1.0.0/255.255.0.0").toCIDRString());
        // A bare address gets a full host mask.
        assertEquals("10.1.2.3/255.255.255.255", new IPAddressAndMask("10.1.2.3").toString());
        // The NFS form writes /8 as the dotted mask 255.0.0.0.
        assertEquals(List.of("10.0.0.0/255.0.0.0"), IPAddressAndMask.configObjectStringToCollectionNFS("10.0.0.0/8"));
        assertEquals(List.of("10.1.", "192.168.1.5", "ALL"),
                IPAddressAndMask.configObjectStringToCollectionCIFS("10.1., 192.168.1.5, 0.0.0.0/0"));
        // a zero octet inside the mask is written out, so the network is not widened
        assertEquals(List.of("10.0.", "192.168.0.5"), IPAddressAndMask.configObjectStringToCollectionCIFS("10.0.0.0/16, 192.168.0.5"));

        // Masks that fall on octet boundaries and single hosts fit CIFS, but /12 splits an octet
        // and does not.
        assertTrue(new IPAddressAndMask("10.0.0.0/8").isValidForCIFS());
        assertTrue(new IPAddressAndMask("10.1.2.3").isValidForCIFS());
        assertFalse(new IPAddressAndMask("10.0.0.0/12").isValidForCIFS());
        // Five octets are refused with UnknownHostException when the second argument is true.
        assertThrows(UnknownHostException.class, () -> new IPAddressAndMask("1.2.3.4.5", true));
    }
}
