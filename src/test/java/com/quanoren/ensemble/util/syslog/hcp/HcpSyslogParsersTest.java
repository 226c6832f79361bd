/*
 * Checks the two syslog parsers end to end by feeding sample access and event lines through the
 * same first-match dispatch a signal source would use, then comparing the resulting metadata as a
 * sorted map string. The shared ACCESS and EVENT samples are varied with small string replacements
 * to reach other branches: a different syslog priority or event id, a misspelled month, a
 * truncated request, or an unclosed priority tag.
 */
package com.quanoren.ensemble.util.syslog.hcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.ensemble.document.DocumentImpl;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.util.syslog.MessageParser;

import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class HcpSyslogParsersTest {

    /**
     * Order matters: the access parser is asked first, and parse stops at the first parser whose
     * shouldParse accepts the line.
     */
    private static final List<MessageParser> PARSERS = List.of(new HcpSyslogAccessLogParser(), new HcpSyslogEventParser());

    private static final String EVENT = "Mar 3 <131>1 2020-03-03T10:00:00Z node x 17 a b c 2000, d e \"admin\", f g 10.0.0.1, h i, event "
            + "Protection  service started";
    private static final String ACCESS = "10.1.2.3 - user%40x [10/Oct/2020:13:55:36 -0700] \"GET /rest/a%20b HTTP/1.1\" 200 1000 "
            + "ns1.ten1@hs3 500 x 24 p q r s";

    /** Parses a line with the first parser that takes it, as a syslog signal source would. */
    private static String parse(String line) throws PluginOperationFailedException {
        // A fresh builder per call keeps fields from one parsed line out of the next.
        DocumentBuilder doc = DocumentImpl.builder(DocumentImpl.THROWING_STREAM_CALLBACK);
        for (MessageParser parser : PARSERS) {
            if (parser.shouldParse(line)) {
                parser.parseMessage(doc, line);
                // Copying into a TreeMap sorts the keys, so the string form is stable and can be
                // compared to a literal.
                return new TreeMap<>(doc.getRawMetadata()).toString();
            }
        }
        // A null return means no parser accepted the line.
        return null;
    }

    @Test
    void turnsAccessAndEventLinesIntoFields() throws Exception {
        // Percent escapes are decoded (user%40x to user@x, a%20b to "a b") and 13:55:36 at -0700
        // is normalised to 20:55:36Z.
        assertEquals("{bytes=1024, gateway=S3, latency=500, namespace=ns1, namespaceTenant=ns1.ten1, requestMethod=GET, "
                + "requestTarget=/rest/a b, requestTimestamp=2020-10-10T20:55:36Z, responseCode=200, sourceIP=10.1.2.3, "
                + "syslogType=ACCESS, tenant=ten1, throughput=2048.00, userName=user@x}", parse(ACCESS));
        // Priority 131 is syslog severity 3 (131 mod 8), reported as ERROR.
        assertEquals("{eventId=2000, eventMessage=Protection service started, eventSeverity=ERROR, service=Protection, "
                + "serviceEvent=START, sourceIP=10.0.0.1, syslogType=EVENT, userName=admin}", parse(EVENT));
    }

    @Test
    void liveAccessLinesAndMultipartStopEvents() throws Exception {
        assertEquals("{bytes=0, gateway=MAPI, latency=0, requestMethod=PUT, requestTarget=/mapi/tenants, "
                + "requestTimestamp=2020-10-10T20:55:36Z, responseCode=201, sourceIP=10.9.8.7, syslogType=ACCESS}",
                parse("<142>1 2020-10-10 node HCP_System_Event - - - 10.9.8.7 - - [Sat, 10 Oct 2020 20:55:36 GMT] "
                        + "\"PUT /mapi/tenants HTTP/1.1\" 201 0 0"));
        // Priority 132 gives severity 4, WARNING; the source address NONE yields no sourceIP
        // field.
        assertEquals("{eventId=2001, eventMessage=done, eventSeverity=WARNING, service=Protection, serviceEvent=STOP, "
                + "syslogType=EVENT, userName=system}",
                parse("Mar 3 <132>1 ts node x 17,2 y a b c 2001, d e \"system\", f g NONE, h i, event done"));
        // Priority 134 gives severity 6, INFO; with id 9999 the service and serviceEvent fields
        // are absent.
        assertEquals("{eventId=9999, eventMessage=Protection service started, eventSeverity=INFO, sourceIP=10.0.0.1, "
                + "syslogType=EVENT, userName=admin}", parse(EVENT.replace("<131>", "<134>").replace("2000,", "9999,")));
    }

    @Test
    void skipsOtherLinesAndFailsOnBrokenOnes() {
        // Without the bracketed timestamp the access parser declines the line.
        assertFalse(PARSERS.get(0).shouldParse(ACCESS.replace("[", "(").replace("]", ")")));
        assertFalse(PARSERS.get(0).shouldParse("1 2 3 [x] 4"));
        assertFalse(PARSERS.get(1).shouldParse("a, event b"));
        assertFalse(PARSERS.get(1).shouldParse(ACCESS));
        // An unrecognised month name makes date parsing fail, and the exception message names
        // requestDate.
        assertTrue(assertThrows(PluginOperationFailedException.class, () -> parse(ACCESS.replace("Oct", "Okt")))
                .getMessage().contains("Could not parse requestDate"));
        assertThrows(PluginOperationFailedException.class,
                () -> parse("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 [10/Oct/2020:13:55:36 -0700] \"GET"));
        // Dropping the closing bracket of the priority tag makes event parsing throw.
        assertThrows(PluginOperationFailedException.class, () -> parse(EVENT.replace("<131>", "<131")));
    }
}
