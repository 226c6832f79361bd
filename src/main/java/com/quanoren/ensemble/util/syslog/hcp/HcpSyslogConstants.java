/*
 * Shared markers and the whitespace split pattern both HCP syslog parsers use to classify and
 * tokenise lines.
 */
package com.quanoren.ensemble.util.syslog.hcp;

public class HcpSyslogConstants {
    public static final String SYSLOG_HCP_MARKER = "HCP_System_Event";
    public static final String SYSLOG_EVENT_MARKER = ", event ";
    public static final String SYSLOG_FIELD_SEPARATOR = "\\s+";
}
