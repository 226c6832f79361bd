/*
 * Builds, shuts down and validates a UDP syslog client from plugin configuration, and defines the
 * ConfigProperty entries used by the configuration form. Each setting is looked up under its
 * property name and, when that returns null, under the lower-case name. getSyslogPort supplies the
 * port to both getSyslogClient and validateConfig, so both apply the same parse rules and the same
 * 514 default. Each client from getSyslogClient is registered under a fresh random name and is
 * released through destroySyslogClient.
 */
package com.quanoren.ensemble.util.syslog;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.quanoren.commons.util.StringUtils;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;

import org.productivity.java.syslog4j.Syslog;
import org.productivity.java.syslog4j.SyslogIF;
import org.productivity.java.syslog4j.SyslogRuntimeException;
import org.productivity.java.syslog4j.impl.net.udp.UDPNetSyslogConfig;
import org.productivity.java.syslog4j.util.SyslogUtility;

public class SyslogHelper {
    /**
     * This is the default shown in the sender form field; getSyslogClient does not apply it when
     * the SENDER property is absent, so an absent value means no ident.
     */
    private static final String DEFAULT_SENDER_IDENTITY = "hci";

    // Constants used for configuration forms
    public static final ConfigProperty PROP_HOST = ConfigProperty.builder()
            .setName("HOST")
            .setUserVisibleName("Host")
            .setUserVisibleDescription("Syslog host string (hostname or an IP address).")
            .setRequired(true)
            .build();
    /**
     * Optional; its form value and getSyslogPort's fallback both use 514, so an empty field and
     * the default give the same port.
     */
    public static final ConfigProperty PROP_PORT = ConfigProperty.builder()
            .setName("PORT")
            .setUserVisibleName("Port")
            .setUserVisibleDescription("Syslog port (leave empty to use the default Syslog port 514).")
            .setValue(String.valueOf(514))
            .setRequired(false)
            .build();

    // Facilities local0 through local7
    private static final List<String> PROP_FACILITY_OPTIONS =
            ImmutableList.of(SyslogUtility.getFacilityString(128),
                    SyslogUtility.getFacilityString(136),
                    SyslogUtility.getFacilityString(144),
                    SyslogUtility.getFacilityString(152),
                    SyslogUtility.getFacilityString(160),
                    SyslogUtility.getFacilityString(168),
                    SyslogUtility.getFacilityString(176),
                    SyslogUtility.getFacilityString(184));
    /**
     * A SELECT property limited to the local facility options above, with the first of them
     * preselected; getSyslogClient passes the chosen string straight to the syslog config.
     */
    public static final ConfigProperty PROP_FACILITY = ConfigProperty.builder()
            .setName("FACILITY")
            .setUserVisibleName("Facility")
            .setUserVisibleDescription("Syslog facility to send message to.")
            .setType(PropertyType.SELECT)
            .setOptions(PROP_FACILITY_OPTIONS)
            .setValue(SyslogUtility.getFacilityString(128))
            .setRequired(true)
            .build();

    /**
     * Not marked required; a blank value turns off the ident prefix in getSyslogClient.
     */
    public static final ConfigProperty PROP_SENDER_IDENTITY = ConfigProperty.builder()
            .setName("SENDER")
            .setUserVisibleName("Sender Identity")
            .setUserVisibleDescription("Identity of the sender to sent with each message. " +
                    "Allows for easier parsing of the log content on the server side.")
            .setValue(DEFAULT_SENDER_IDENTITY)
            .build();

    /**
     * Returns the configured port: for example "1514" gives 1514, while a value that is missing or
     * empty under both the upper- and lower-case name gives 514. The string goes to
     * Integer.parseInt unchanged, so surrounding spaces or letters raise NumberFormatException,
     * which validateConfig turns into a ConfigurationException.
     */
    public static int getSyslogPort(PluginConfig pluginConfig) {
        String port = pluginConfig.getPropertyValue(PROP_PORT.getName());
        if (port == null) { // Fall back to the lower case property name
            port = pluginConfig.getPropertyValue(PROP_PORT.getName().toLowerCase());
        }
        if (Strings.isNullOrEmpty(port)) {
            return 514;
        }

        // An invalid port is rejected by validateConfig; a NumberFormatException
        // here is left to propagate rather than silently using no port.
        return Integer.parseInt(port);
    }

    /**
     * Reads host, facility, port and sender, each with the lower-case fallback, and creates a UDP
     * client. The instance name is a random UUID, so every call registers a separate client rather
     * than reusing one, and each client is later shut down through destroySyslogClient.
     */
    public static SyslogIF getSyslogClient(PluginConfig config) throws SyslogRuntimeException {
        String server = config.getPropertyValue(PROP_HOST.getName());
        if (server == null) { // Fall back to the lower case property name
            server = config.getPropertyValue(PROP_HOST.getName().toLowerCase());
        }

        String facility = config.getPropertyValue(PROP_FACILITY.getName());
        if (facility == null) { // Fall back to the lower case property name
            facility = config.getPropertyValue(PROP_FACILITY.getName().toLowerCase());
        }

        int port = getSyslogPort(config);

        String sender = config.getPropertyValue(PROP_SENDER_IDENTITY.getName());
        if (sender == null) { // Fall back to the lower case property name
            sender = config.getPropertyValue(PROP_SENDER_IDENTITY.getName().toLowerCase());
        }

        UDPNetSyslogConfig syslogConfig = new UDPNetSyslogConfig();
        syslogConfig.setHost(server);
        syslogConfig.setPort(port);
        syslogConfig.setFacility(facility);
        // These two settings make initialization and write failures reach the caller as exceptions
        // instead of being dropped by the library.
        syslogConfig.setThrowExceptionOnInitialize(true);
        syslogConfig.setThrowExceptionOnWrite(true);
        // The ident prefix is added only when the sender is non-blank; with a null or blank sender
        // the ident is still set but not written into messages.
        syslogConfig.setIncludeIdentInMessageModifier(!StringUtils.isNullOrBlank(sender));
        syslogConfig.setIdent(sender);
        return Syslog.createInstance(UUID.randomUUID().toString(), syslogConfig);
    }

    /**
     * Calls shutdown on a client created by getSyslogClient; a null argument raises
     * NullPointerException.
     */
    public static void destroySyslogClient(SyslogIF syslogClient) {
        syslogClient.shutdown();
    }


    /**
     * Rejects a configuration whose host cannot be resolved or whose port is not an integer by
     * throwing ConfigurationException. The checks run in that order, so a config with both
     * problems reports only the host.
     */
    public static void validateConfig(PluginConfig config) throws ConfigurationException {
        // If the exception is thrown out of the method the given plugin
        // configuration will be denied and will not be activated.

        String host = config.getPropertyValue(PROP_HOST.getName());
        if (host == null) { // Fall back to the lower case property name, as the client does
            host = config.getPropertyValue(PROP_HOST.getName().toLowerCase());
        }
        try {
            // For a hostname this performs a DNS lookup, so validation can block on the network;
            // an IP literal is only parsed.
            InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
            throw new ConfigurationException(String.format("Unable to resolve hostname: \"%s\"", host), ex);
        }

        try {
            // The returned value is discarded; the call is made only for its parse, which follows
            // the same rules used when the client is built.
            getSyslogPort(config);
        } catch (NumberFormatException ex) {
            // The original NumberFormatException is not attached as the cause.
            throw new ConfigurationException("Port must be an integer");
        }
    }

}
