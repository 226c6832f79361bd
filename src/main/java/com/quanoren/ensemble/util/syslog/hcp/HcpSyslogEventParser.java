/*
 * Turns HCP system-event syslog lines into EVENT document metadata: severity from the priority
 * value, event ID, user, source address, free-text message and, for known IDs, which background
 * service started or stopped. shouldParse accepts only lines that carry the event marker and have
 * at least 21 tokens, which is the reverse of the access parser's check. parseMessage reads fixed
 * token positions and shifts each position after token 6 by one when that token contains a comma.
 * Event IDs are looked up in the start table first, then in the stop table.
 */
package com.quanoren.ensemble.util.syslog.hcp;

import com.google.common.collect.ImmutableMap;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.signalsource.SignalSourceConstants;
import com.quanoren.ensemble.util.syslog.MessageParser;

import java.util.Map;

public class HcpSyslogEventParser implements MessageParser {
    private static final String SERVICE_PROTECTION = "Protection";
    private static final String SERVICE_GC = "Garbage collection";
    private static final String SERVICE_SCAVENGING = "Scavenging";
    private static final String SERVICE_CAPACITY_BALANCE = "Capacity balancing";
    private static final String SERVICE_CV = "Content verification";
    private static final String SERVICE_FAST_CV = "Fast object recovery";
    private static final String SERVICE_DUPELIM = "Duplicate elimination";
    private static final String SERVICE_COMPRESSION = "Compression";
    private static final String SERVICE_DISPOSITION = "Disposition";
    private static final String SERVICE_TIERING = "Storage tiering";
    private static final String SERVICE_EC = "Geo-distributed erasure coding";

    /**
     * Event IDs that mark a service starting; several IDs can name the same service, as 2050 and
     * 2121 both do for duplicate elimination. Guava's builder fails at class load if a key is
     * repeated.
     */
    private static final Map<String, String> SERVICE_START_EVENTS = ImmutableMap.<String, String>builder()
            .put("2000", SERVICE_PROTECTION)
            .put("2010", SERVICE_GC)
            .put("2020", SERVICE_SCAVENGING)
            .put("2030", SERVICE_CAPACITY_BALANCE)
            .put("2040", SERVICE_CV)
            .put("2050", SERVICE_DUPELIM)
            .put("2121", SERVICE_DUPELIM)
            .put("2059", SERVICE_FAST_CV)
            .put("2080", SERVICE_COMPRESSION)
            .put("2084", SERVICE_DISPOSITION)
            .put("2200", SERVICE_TIERING)
            .put("2250", SERVICE_EC)
            .build();

    /**
     * Event IDs that mark a service stopping; none of them also appears in the start table, so the
     * lookup order does not change the result.
     */
    private static final Map<String, String> SERVICE_STOP_EVENTS = ImmutableMap.<String, String>builder()
            .put("2001", SERVICE_PROTECTION)
            .put("2002", SERVICE_PROTECTION)
            .put("2003", SERVICE_PROTECTION)
            .put("2011", SERVICE_GC)
            .put("2012", SERVICE_GC)
            .put("2013", SERVICE_GC)
            .put("2021", SERVICE_SCAVENGING)
            .put("2022", SERVICE_SCAVENGING)
            .put("2023", SERVICE_SCAVENGING)
            .put("2024", SERVICE_SCAVENGING)
            .put("2031", SERVICE_CAPACITY_BALANCE)
            .put("2032", SERVICE_CAPACITY_BALANCE)
            .put("2033", SERVICE_CAPACITY_BALANCE)
            .put("2034", SERVICE_CAPACITY_BALANCE)
            .put("2041", SERVICE_CV)
            .put("2042", SERVICE_CV)
            .put("2043", SERVICE_CV)
            .put("2051", SERVICE_DUPELIM)
            .put("2052", SERVICE_DUPELIM)
            .put("2053", SERVICE_DUPELIM)
            .put("2054", SERVICE_DUPELIM)
            .put("2122", SERVICE_DUPELIM)
            .put("2123", SERVICE_DUPELIM)
            .put("2060", SERVICE_FAST_CV)
            .put("2061", SERVICE_FAST_CV)
            .put("2062", SERVICE_FAST_CV)
            .put("2079", SERVICE_COMPRESSION)
            .put("2081", SERVICE_COMPRESSION)
            .put("2082", SERVICE_COMPRESSION)
            .put("2085", SERVICE_DISPOSITION)
            .put("2086", SERVICE_DISPOSITION)
            .put("2091", SERVICE_DISPOSITION)
            .put("2201", SERVICE_TIERING)
            .put("2203", SERVICE_TIERING)
            .put("2204", SERVICE_TIERING)
            .put("2251", SERVICE_EC)
            .put("2253", SERVICE_EC)
            .put("2254", SERVICE_EC)
            .build();


    @Override
    public boolean shouldParse(String message) {
        if (!message.contains(HcpSyslogConstants.SYSLOG_EVENT_MARKER)) {
            return false;
        }

        // Fewer than 21 tokens cannot reach the fixed positions read in parseMessage, which go up
        // to token 17 with a shift, with the message starting at token 20.
        if (message.split(HcpSyslogConstants.SYSLOG_FIELD_SEPARATOR).length < 21) {
            return false;
        }

        return true;
    }

    @Override
    public void parseMessage(DocumentBuilder doc, String message) throws PluginOperationFailedException {
        try {
            String[] parts = message.split(HcpSyslogConstants.SYSLOG_FIELD_SEPARATOR);
            doc.setMetadata("syslogType", StringDocumentFieldValue.builder()
                    .setString(SignalSourceConstants.ElementType.EVENT.name())
                    .build());

            // The priority value in <...> encodes facility * 8 + severity,
            // so the severity is the priority modulo 8
            String eventFlags = parts[2].trim();
            // Takes the digits between the leading '<' and the first '>' of token 2, e.g. '<134>'
            // gives 134; without a '>' the substring throws and is wrapped below.
            eventFlags = eventFlags.substring(1,  eventFlags.indexOf('>'));
            // Severity is the remainder mod 8: 134 gives 6 (INFO), 131 gives 3 (ERROR) and 132
            // gives 4 (WARNING). Non-numeric text throws NumberFormatException, which is not
            // wrapped.
            int eventSeverity = Integer.parseInt(eventFlags) % 8;
            SignalSourceConstants.Severity eventSeverityValue = SignalSourceConstants.Severity.INFO;
            if (eventSeverity <= 3) {
                eventSeverityValue = SignalSourceConstants.Severity.ERROR;
            } else if (eventSeverity == 4) {
                eventSeverityValue = SignalSourceConstants.Severity.WARNING;
            }

            doc.setMetadata("eventSeverity", StringDocumentFieldValue.builder()
                    .setString(String.valueOf(eventSeverityValue.name()))
                    .build());

            // If the sequence field (index 6) contains a comma, the following fields are shifted by one
            String sequenceNumber = parts[6];
            // Only a comma inside token 6 triggers the shift; the token itself is not stored.
            boolean multipart = (sequenceNumber.contains(","));
            int multipartShift = multipart ? 1 : 0;

            // Trim the trailing character from the event ID
            String eventId = parts[10 + multipartShift].trim();
            // '2010,' becomes '2010', which is also the key used for the service tables; an empty
            // token throws here.
            eventId = eventId.substring(0, eventId.length() - 1);
            doc.setMetadata("eventId", StringDocumentFieldValue.builder()
                    .setString(eventId)
                    .build());

            // Trim the first character and the last two
            String userName = parts[13 + multipartShift].trim();
            // For example '[admin],' becomes 'admin'; a token shorter than two characters throws.
            userName = userName.substring(1, userName.length() - 2);
            doc.setMetadata("userName", StringDocumentFieldValue.builder()
                    .setString(userName)
                    .build());

            // Trim the trailing character
            String ipAddress = parts[16 + multipartShift].trim();
            ipAddress = ipAddress.substring(0, ipAddress.length() - 1);
            // A NONE address leaves sourceIP unset.
            if (!ipAddress.equals("NONE")) {
                doc.setMetadata("sourceIP", StringDocumentFieldValue.builder()
                        .setString(ipAddress)
                        .build());
            }

            //event message could have any number of spaces
            String eventMessage = "";
            // Rejoins the tokens from 20, or 21 when shifted, with single spaces, so runs of
            // whitespace inside the message collapse to one space; with a shift and exactly 21
            // tokens the message is empty.
            for (int part = 20 + multipartShift; part < parts.length; part++) {
                eventMessage += parts[part] + " ";
            }
            eventMessage = eventMessage.trim();

            doc.setMetadata("eventMessage", StringDocumentFieldValue.builder()
                    .setString(eventMessage)
                    .build());

            // Look up the event ID to tag service start and stop events
            if (SERVICE_START_EVENTS.containsKey(eventId)){
                // At most one of the start and stop branches applies, and an ID found in neither
                // table adds no service fields.
                doc.setMetadata("service", StringDocumentFieldValue.builder()
                        .setString(SERVICE_START_EVENTS.get(eventId))
                        .build());

                doc.setMetadata("serviceEvent", StringDocumentFieldValue.builder()
                        .setString("START")
                        .build());
            } else if (SERVICE_STOP_EVENTS.containsKey(eventId)){
                doc.setMetadata("service", StringDocumentFieldValue.builder()
                        .setString(SERVICE_STOP_EVENTS.get(eventId))
                        .build());

                doc.setMetadata("serviceEvent", StringDocumentFieldValue.builder()
                        .setString("STOP")
                        .build());
            }
        } catch (IndexOutOfBoundsException e) {
            // Index errors from the fixed positions and the substrings become
            // PluginOperationFailedException.
            throw new PluginOperationFailedException(e);
        }
    }
}
