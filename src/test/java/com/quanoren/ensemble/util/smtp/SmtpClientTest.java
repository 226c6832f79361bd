/*
 * Runs SmtpClient against a GreenMail SMTP server that is started on a free loopback port before
 * each test and stopped after it. The tests check that a direct send reaches each address in a
 * comma-separated list, and that queued messages are delivered, including one queued after close.
 * They also check that a blank sender, recipient or server is refused before anything reaches the
 * server.
 */
package com.quanoren.ensemble.util.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SmtpClientTest {

    private GreenMail server;

    @BeforeEach
    void start() {
        // Port 0 lets the server pick a free port, read back through getSmtp().getPort().
        server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private static SmtpClient client(String host, int port) {
        // Settings for the local server: no security, an empty user and a null password.
        return new SmtpClient(new SmtpSettings() {
            public String getSmtpHost() { return host; }
            public int getSmtpPort() { return port; }
            public String getUser() { return ""; }
            public String getPassword() { return null; }
            public SmtpClient.Security getSecurity() { return SmtpClient.Security.NONE; }
        });
    }

    @Test
    void sendsAMessageAndAQueuedOneToTheServer() throws Exception {
        SmtpClient client = client("127.0.0.1", server.getSmtp().getPort());
        // Two recipients in one comma-separated string; with the trailing true the assertions
        // expect text/html, while the queued message arrives as text/plain.
        client.sendMessage("ops@example.test", "a@example.test,b@example.test", "Disk full", "Node 3 is full", true);
        client.queueMessage("ops@example.test", "c@example.test", "Queued", "later");
        // Three deliveries: one per recipient of the first message, plus the queued one, which
        // arrives asynchronously, hence the wait.
        assertTrue(server.waitForIncomingEmail(10_000, 3));

        StringBuilder got = new StringBuilder();
        for (MimeMessage m : server.getReceivedMessages()) {
            got.append(m.getSubject()).append(Arrays.toString(m.getAllRecipients())).append(GreenMailUtil.getBody(m))
                    .append(m.getContentType().split(";")[0]).append('\n');
        }
        // Lines are sorted because the queued message may arrive before or after the direct send;
        // the server keeps one copy per recipient, so the first message appears twice.
        assertEquals(List.of("Disk full[a@example.test, b@example.test]Node 3 is fulltext/html",
                "Disk full[a@example.test, b@example.test]Node 3 is fulltext/html", "Queued[c@example.test]latertext/plain"),
                got.toString().lines().sorted().collect(Collectors.toList()));
        // close is called twice in this test, and queueing after the first close still delivers a
        // fourth message.
        client.close(5);
        client.queueMessage("ops@example.test", "d@example.test", "Again", "after close"); // a new worker sends it
        assertTrue(server.waitForIncomingEmail(10_000, 4));
        client.close(5);
    }

    @Test
    void refusesAMessageWithoutServerSenderOrRecipient() {
        SmtpClient client = client("127.0.0.1", server.getSmtp().getPort());
        // A single space counts as no sender, just as an empty recipient string or a blank host
        // does.
        assertTrue(assertThrows(MessagingException.class, () -> client.sendMessage(" ", "a@example.test", "s", "b"))
                .getMessage().contains("Sender is not specified"));
        assertTrue(assertThrows(MessagingException.class, () -> client.sendMessage("ops@example.test", "", "s", "b"))
                .getMessage().contains("Recipient is not specified"));
        assertTrue(assertThrows(MessagingException.class, () -> client(" ", 25).sendMessage("o@example.test", "a@example.test", "s", "b"))
                .getMessage().contains("SMTP server is not specified"));
        // None of the refused sends reached the server.
        assertEquals(0, server.getReceivedMessages().length);
    }
}
