/*
 * Reads a document through DocumentInputStream as UTF-8 text and parses the result as JSON. Each
 * metadata field becomes a key with a typed JSON value, and each named stream becomes a string
 * value holding its content. The HCI_content stream and the $HCI_operation field are left out of
 * the output. Quotes, backslashes and newlines in both ids and values come back intact after
 * parsing.
 */
package com.quanoren.ensemble.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.common.collect.ImmutableSet;
import com.google.common.io.CharStreams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanoren.ensemble.sdk.model.BooleanDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.LongDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.sdk.plugin.test.PluginTestCallback;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DocumentInputStreamTest {

    /** Job: a document is written as JSON, with its named streams as values and internal fields left out. */
    @Test
    void writesDocumentAsJson() throws Exception {
        PluginTestCallback callback = new PluginTestCallback();
        // The id holds a quote and a backslash, so the output is only valid JSON if both are
        // escaped.
        Document doc = callback.documentBuilder()
                .setUniqueId("say \"hi\"\\")
                .setMetadata("tags", StringDocumentFieldValue.builder().setStrings(ImmutableSet.of("a", "b")).build())
                .setMetadata("size", LongDocumentFieldValue.builder().setLong(12L).build())
                .setMetadata("flag", BooleanDocumentFieldValue.builder().setBoolean(true).build())
                .setMetadata("lines", StringDocumentFieldValue.builder().setString("l1\nl2").build())
                .setMetadata("$HCI_operation", StringDocumentFieldValue.builder().setString("CREATED").build())
                .setStream("HCI_content", Map.of(), "main")
                .setStream("notes", Map.of(), "x\"y")
                .build();

        String text;
        try (Reader in = new InputStreamReader(new DocumentInputStream(doc, callback), StandardCharsets.UTF_8)) {
            text = CharStreams.toString(in);
        }
        assertFalse(text.contains("\n"), text); // a control character is escaped, as JSON requires
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();

        // Comparing against the exact key set also fails if any extra field is written.
        assertEquals(ImmutableSet.of("HCI_id", "tags", "size", "flag", "lines", "notes"), json.keySet());
        assertEquals("say \"hi\"\\", json.get("HCI_id").getAsString());
        // toString gives the compact JSON form, so this also checks that "a" comes before "b".
        assertEquals("[\"a\",\"b\"]", json.get("tags").toString());
        assertEquals("12", json.get("size").toString());
        assertEquals("true", json.get("flag").toString());
        assertEquals("l1\nl2", json.get("lines").getAsString());
        assertEquals("x\"y", json.get("notes").getAsString());
    }
}
