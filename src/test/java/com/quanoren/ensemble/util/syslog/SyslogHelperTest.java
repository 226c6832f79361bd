/*
 * Checks SyslogHelper against a plugin config holding one "syslog" group. A client built from
 * host, port, facility and sender sends a UDP datagram to the configured port. validateConfig and
 * getSyslogPort accept lower- and upper-case keys, reject bad ports and unresolvable hosts, and
 * treat a blank port as the default. config() turns alternating key and value arguments into that
 * group.
 */
package com.quanoren.ensemble.util.syslog;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;
import org.productivity.java.syslog4j.SyslogIF;

class SyslogHelperTest {

    private static PluginConfig config(String... keysAndValues) {
        ConfigPropertyGroup.Builder group = ConfigPropertyGroup.builder("syslog", "");
        // Arguments come in key-value pairs; an odd count throws when reading the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            group.addProperty(ConfigProperty.builder().setName(keysAndValues[i]).setValue(keysAndValues[i + 1]));
        }
        return PluginConfig.builder().addGroup(group).build();
    }

    @Test
    void clientSendsToTheConfiguredUdpPort() throws Exception {
        // A UDP socket on a free loopback port receives what the client sends; the ten-second
        // timeout keeps receive from blocking forever.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(10_000);
            PluginConfig config = config("host", "127.0.0.1", "port", String.valueOf(socket.getLocalPort()),
                    "FACILITY", SyslogHelper.PROP_FACILITY.getOptions().get(1), "SENDER", "tester");
            SyslogHelper.validateConfig(config);
            SyslogIF client = SyslogHelper.getSyslogClient(config);
            try {
                client.warn("disk almost full");
            } finally {
                // The client is released in finally, even if warn throws.
                SyslogHelper.destroySyslogClient(client);
            }
            // 2048 bytes holds this short message; a longer datagram would be cut off at that
            // size.
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            socket.receive(packet);
            String message = new String(packet.getData(), 0, packet.getLength(), UTF_8);
            // facility local1 (17) * 8 + severity warning (4)
            assertTrue(message.startsWith("<140>") && message.endsWith("tester: disk almost full"), message);
        }
    }

    @Test
    void validationChecksTheKeysTheClientReads() throws Exception {
        // A non-numeric lower-case port fails validation with a fixed message.
        assertEquals("Port must be an integer", assertThrows(ConfigurationException.class,
                () -> SyslogHelper.validateConfig(config("host", "127.0.0.1", "port", "five"))).getMessage());
        // "[::1" is an unclosed IPv6 bracket, so the host cannot be resolved.
        assertTrue(assertThrows(ConfigurationException.class, () -> SyslogHelper.validateConfig(config("host", "[::1")))
                .getMessage().startsWith("Unable to resolve hostname"));
        // Upper-case keys are checked too, so "5x" fails.
        assertThrows(ConfigurationException.class, () -> SyslogHelper.validateConfig(config("HOST", "127.0.0.1", "PORT", "5x")));
        // A blank port passes validation, and getSyslogPort then falls back to 514.
        SyslogHelper.validateConfig(config("HOST", "127.0.0.1", "PORT", ""));
        assertEquals(514, SyslogHelper.getSyslogPort(config("PORT", "")));
        // When both PORT and port are set, PORT wins: 1514, not 9.
        assertEquals(1514, SyslogHelper.getSyslogPort(config("PORT", "1514", "port", "9")));
    }
}
