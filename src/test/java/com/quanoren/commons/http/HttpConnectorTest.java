/*
 * Starts a JDK HttpServer on a loopback port whose handler echoes each request's method, path,
 * body and X-test header. The test then drives each HttpConnector verb against that server and
 * compares the echoed text. The connector and the server are shut down in the finally block, and
 * the class-level timeout stops a hung request after 60 seconds.
 */
package com.quanoren.commons.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class HttpConnectorTest {

    @Test
    void restVerbsAgainstALocalServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URI is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The reply is "METHOD path body", followed by " header" when the header is present.
            // An empty body therefore leaves two spaces, as in "GET /a  header".
            String reply = exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8)
                    + (exchange.getRequestHeaders().containsKey("X-test") ? " " + exchange.getRequestHeaders().getFirst("X-test") : "");
            // /missing answers 404 but still sends a body, which lets the test check that error
            // responses keep their content.
            int code = path.equals("/missing") ? 404 : 200;
            exchange.getResponseHeaders().add("X-reply", "yes");
            if (exchange.getRequestMethod().equals("HEAD")) {
                // A length of -1 sends no body, which a HEAD response requires.
                exchange.sendResponseHeaders(code, -1);
            } else {
                byte[] body = reply.getBytes(UTF_8);
                exchange.sendResponseHeaders(code, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response so the client's read can finish.
            exchange.close();
        });
        server.start();
        HttpConnector http = new HttpConnector.HttpConnectorBuilder().connectionTimeout(10, TimeUnit.SECONDS)
                .socketTimeout(30, TimeUnit.SECONDS).build();
        URI base = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // Each result is a resource, so try-with-resources releases each response before the
            // next request is sent.
            try (HttpResult r = http.get(base.resolve("/a"), Map.of("X-Test", "header"))) {
                assertEquals(200, r.getResponseCode());
                assertEquals("GET /a  header", r.getContentAsString());
            }
            try (HttpResult r = http.put(base.resolve("/b"), new ByteArrayInputStream("put body".getBytes(UTF_8)))) {
                assertEquals("PUT /b put body", r.getContentAsString());
            }
            try (HttpResult r = http.post(base.resolve("/c"), new ByteArrayInputStream("post body".getBytes(UTF_8)))) {
                assertEquals("POST /c post body", r.getContentAsString());
            }
            try (HttpResult r = http.delete(base.resolve("/d"))) {
                assertEquals("DELETE /d ", r.getContentAsString());
            }
            // A HEAD request with null headers is expected to give the status and headers but null
            // content.
            try (HttpResult r = http.head(base.resolve("/e"), null)) {
                assertEquals(200, r.getResponseCode());
                assertEquals("yes", r.getHeader("X-reply"));
                assertNull(r.getContent());
            }
            try (HttpResult r = http.get(base.resolve("/missing"))) {
                assertEquals(404, r.getResponseCode());
                // The 404 body is still readable through getContentAsString.
                assertEquals("GET /missing ", r.getContentAsString());
            }
        } finally {
            http.shutdown();
            server.stop(0);
        }
    }
}
