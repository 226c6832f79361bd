/*
 * Recognises HCP HTTP access-log lines, in both a live syslog form and a downloaded form, and
 * turns them into ACCESS document metadata. shouldParse passes lines with the event marker to the
 * event parser and screens out lines that are too short or lack a bracketed timestamp;
 * parseMessage relies on those checks having passed. parseMessage finds the bracketed request date
 * and picks the field offsets for source IP and user by whether the HCP marker comes before it. It
 * then splits the text after the closing bracket into method, target, status, bytes, tenant and
 * latency. Index errors are rethrown as PluginOperationFailedException; number-format errors are
 * not.
 */
package com.quanoren.ensemble.util.syslog.hcp;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.signalsource.SignalSourceConstants;
import com.quanoren.ensemble.util.syslog.MessageParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

public class HcpSyslogAccessLogParser implements MessageParser {
    /**
     * Minimum number of whitespace-separated tokens for a line to count as an access entry.
     */
    private static final int EXPECTED_LIVE_SYSLOG_PARTS = 18;
    private static final String LIVE_SYSLOG_INDICATOR = "HCP_System_Event";
    /**
     * Tried in order against the text between the brackets; ofPattern builds them with the default
     * locale, which governs how month and day names are read.
     */
    private static final List<DateTimeFormatter> REQUEST_DATE_FORMATS = ImmutableList.of(
            DateTimeFormatter.ofPattern("dd/MMM/yyyy:HH:mm:ss Z"),
            DateTimeFormatter.ofPattern("E, dd MMM yyyy HH:mm:ss z"));

    @Override
    public boolean shouldParse(String message) {
        // The event parser accepts only lines with this marker, so the two parsers never both
        // accept the same line.
        if (message.contains(HcpSyslogConstants.SYSLOG_EVENT_MARKER)) {
            // Skip, this is a system event and could be treated by HcpSyslogEventParser
            return false;
        }

        // The split is on runs of whitespace; a leading space adds an empty first token, which
        // also counts toward the 18.
        if (message.split(HcpSyslogConstants.SYSLOG_FIELD_SEPARATOR).length < EXPECTED_LIVE_SYSLOG_PARTS) {
            // Skip, too few fields for an access log entry
            return false;
        }

        // Only the presence of each bracket is checked here, so ']' may come before '[';
        // parseMessage later fails such a line through a substring error.
        int firstBracketIndex = message.indexOf('[');
        int lastBracketIndex = message.indexOf(']');
        if (firstBracketIndex != -1 && lastBracketIndex != -1) {
            return true;
        }

        return false;
    }

    @Override
    public void parseMessage(DocumentBuilder doc, String message) throws PluginOperationFailedException {
        try {
            String[] parts = message.split(HcpSyslogConstants.SYSLOG_FIELD_SEPARATOR);
            doc.setMetadata("syslogType", StringDocumentFieldValue.builder()
                    .setString(SignalSourceConstants.ElementType.ACCESS.name())
                    .build());

            // Indexes for determining source of log
            int requestDateStart = message.indexOf('[');
            // Where the marker sits relative to the first '[' tells the two layouts apart.
            int liveSyslogIndicatorIndex = message.indexOf(HcpSyslogConstants.SYSLOG_HCP_MARKER);
            boolean isDownloadedLog = false;
            Integer sourceIpIndex;
            Integer userNameIndex;

            // No marker, or a marker only after the bracket, means the downloaded layout, where
            // address and user are tokens 0 and 2; otherwise the live syslog header comes first
            // and they sit at tokens 7 and 9.
            if (liveSyslogIndicatorIndex == -1 || liveSyslogIndicatorIndex > requestDateStart) {
                // Downloaded logs
                isDownloadedLog = true;
                sourceIpIndex = 0;
                userNameIndex = 2;
            } else {
                // Live logs
                sourceIpIndex = 7;
                userNameIndex = 9;
            }

            doc.setMetadata("sourceIP", StringDocumentFieldValue.builder()
                    .setString(parts[sourceIpIndex].trim())
                    .build());

            String userName = parts[userNameIndex].trim();
            // A lone dash means no user, so the field is left unset.
            if (!userName.equals("-")) {
                doc.setMetadata("userName", StringDocumentFieldValue.builder()
                        .setString(decode(userName))
                        .build());
            }

            // Common Log has [ "%{%d/%b/%Y:%H:%M:%S %z}t"\]
            // Downloaded HCP has [E, dd MMM yyy HH:mm:ss Z]
            // Normalize requestTimestamp
            int requestDateEnd = message.indexOf(']');
            // Takes everything between the first '[' and the first ']'; if ']' comes first the
            // substring throws and is wrapped as PluginOperationFailedException.
            String requestDateRaw = message.substring(requestDateStart + 1, requestDateEnd);
            String requestDate = null;
            // The first formatter that parses wins, and its result is normalised to a UTC ISO-8601
            // instant ending in Z, so both layouts produce one format.
            for (DateTimeFormatter formatter: REQUEST_DATE_FORMATS) {
                try {
                    requestDate = ZonedDateTime.parse(requestDateRaw, formatter)
                            .format(DateTimeFormatter.ISO_INSTANT);
                    break;
                } catch (DateTimeParseException ignored) { }
            }

            // Neither pattern matched the bracketed text.
            if (requestDate == null) {
                throw new PluginOperationFailedException(
                        "Could not parse requestDate out of Syslog entry: " + requestDateRaw);
            }

            doc.setMetadata("requestTimestamp", StringDocumentFieldValue.builder()
                    .setString(requestDate.toString())
                    .build());

            // Common Log has "%m %U%q %H"
            // Downloaded HCP has "%m" "%U%q" "%H"
            String[] messageDetails = message.substring(requestDateEnd + 1)
                    .trim()
                    .split(HcpSyslogConstants.SYSLOG_FIELD_SEPARATOR);
            // Tokens after the bracket, e.g. '"GET /rest/x HTTP/1.1" 200 1024', give [0] '"GET'
            // with its quote, [1] '/rest/x', [3] '200' and [4] '1024'; substring(1) drops the
            // quote, and an empty token here throws.
            String requestMethod = messageDetails[0].trim().substring(1); // Drop the leading quote
            doc.setMetadata("requestMethod", StringDocumentFieldValue.builder()
                    .setString(requestMethod)
                    .build());

            String requestTarget = messageDetails[1].trim();
            doc.setMetadata("requestTarget", StringDocumentFieldValue.builder()
                    .setString(decode(requestTarget))
                    .build());

            // The gateway comes from the prefix of the raw, undecoded target; anything unmatched
            // stays OTHER, and an '@hs3' tenant further down can still switch it to S3.
            SignalSourceConstants.GatewayType gateway = SignalSourceConstants.GatewayType.OTHER;
            if (requestTarget.startsWith("/rest")) {
                gateway = SignalSourceConstants.GatewayType.REST;
            } else if (requestTarget.startsWith("/mapi")) {
                gateway = SignalSourceConstants.GatewayType.MAPI;
            } else if (requestTarget.startsWith("/query")) {
                gateway = SignalSourceConstants.GatewayType.MQE;
            } else if (requestTarget.startsWith("/swift")) {
                gateway = SignalSourceConstants.GatewayType.SWIFT;
            } else if (requestTarget.startsWith("/hs3")) {
                gateway = SignalSourceConstants.GatewayType.S3;
            }

            // Common Log has %03>s
            // Downloaded HCP Log has %03>s
            doc.setMetadata("responseCode", StringDocumentFieldValue.builder()
                    .setString(messageDetails[3].trim())
                    .build());

            // Response bytes, plus request bytes when present
            String bytes = messageDetails[4].trim();
            // Token 8, when present, is a request byte count added to the response bytes: 1024 and
            // 200 give 1224, while a negative count leaves bytes unchanged. Non-numeric values
            // throw NumberFormatException, which the catch at the end does not cover.
            if (messageDetails.length >= 9) {
                String requestBytesLength = messageDetails[8].trim();
                if (Long.parseLong(requestBytesLength) >= 0) {
                    bytes = String.valueOf(Long.parseLong(bytes) + Long.parseLong(requestBytesLength));
                }
            }
            doc.setMetadata("bytes", StringDocumentFieldValue.builder()
                    .setString(bytes)
                    .build());

            // Tenant, latency and throughput need at least six detail tokens and are never taken
            // from downloaded MAPI lines.
            if (messageDetails.length >= 6 &&
                    !(isDownloadedLog && gateway.equals(SignalSourceConstants.GatewayType.MAPI))) {
                // Downloaded MAPI logs are skipped here
                boolean namespaceTenantPresent = true;
                String namespaceTenant = messageDetails[5].trim();
                String latency = "";

                // Token 5 holds either a tenant or, when it is numeric, the latency itself; a
                // successful parse therefore means no tenant is present.
                try {
                    Long.parseLong(namespaceTenant);
                    namespaceTenantPresent = false;

                    // Found latency instead
                    latency = namespaceTenant;
                } catch (NumberFormatException ignored) {
                    // Valid for non numeric values
                }

                if (namespaceTenantPresent) {
                    // An '@hs3' suffix marks S3 traffic and its four characters are cut off before
                    // the name is stored, so 'tenant1@hs3' becomes 'tenant1'.
                    if (namespaceTenant.endsWith("@hs3")) {
                        gateway = SignalSourceConstants.GatewayType.S3;
                        namespaceTenant = namespaceTenant.substring(0, namespaceTenant.length() - 4);
                    }

                    doc.setMetadata("namespaceTenant", StringDocumentFieldValue.builder()
                            .setString(decode(namespaceTenant))
                            .build());
                    // Splits on literal dots: 'ns1.tenant1' sets namespace ns1 and tenant tenant1,
                    // a single part sets only tenant, and three or more parts set neither.
                    String[] namespaceTenantParts = namespaceTenant.split("\\.");

                    if (namespaceTenantParts.length == 1) { // For metadata queries
                        doc.setMetadata("tenant", StringDocumentFieldValue.builder()
                                .setString(decode(namespaceTenantParts[0]))
                                .build());
                    } else if (namespaceTenantParts.length == 2) {
                        doc.setMetadata("namespace", StringDocumentFieldValue.builder()
                                .setString(decode(namespaceTenantParts[0]))
                                .build());
                        doc.setMetadata("tenant", StringDocumentFieldValue.builder()
                                .setString(decode(namespaceTenantParts[1]))
                                .build());
                    }

                    // With a tenant present, latency moves one token to the right, to token 6; a
                    // line with exactly six detail tokens throws here.
                    latency = messageDetails[6].trim();
                }

                doc.setMetadata("latency", StringDocumentFieldValue.builder()
                        .setString(latency)
                        .build());

                // Throughput is 1000 × bytes / latency with two decimals; for example 2048 bytes
                // and latency 500 give 4096.00. It is skipped only for the literal "0", so
                // non-numeric latency throws NumberFormatException.
                if (!latency.equals("0")) {
                    doc.setMetadata("throughput", StringDocumentFieldValue.builder()
                            .setString(String.format("%.2f", 1000 * Double.parseDouble(bytes) / Double.parseDouble(latency)))
                            .build());
                }
            }
            // Set last so that the S3 override from the tenant suffix is included.
            doc.setMetadata("gateway", StringDocumentFieldValue.builder()
                    .setString(gateway.name())
                    .build());
        } catch (IndexOutOfBoundsException e) {
            // Covers both array and substring index errors, since StringIndexOutOfBoundsException
            // is a subclass of IndexOutOfBoundsException.
            throw new PluginOperationFailedException(e);
        }
    }

    /**
     * URL-decodes as UTF-8, so '+' becomes a space and '%40' becomes '@'; null, empty or malformed
     * input such as a stray '%' is returned unchanged.
     */
    private String decode(String value) {
        if (!Strings.isNullOrEmpty(value)) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
        return value;
    }
}
