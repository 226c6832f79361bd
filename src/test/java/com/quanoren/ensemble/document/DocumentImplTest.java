/*
 * Builds documents through a plugin test callback and checks how field names are stored, that
 * required fields are enforced, and how copies and named streams behave. It also checks that
 * addMetadata appends values and turns a field into STRING type when a value of another type is
 * added.
 */
package com.quanoren.ensemble.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.quanoren.ensemble.sdk.exception.MissingFieldException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentFieldType;
import com.quanoren.ensemble.sdk.model.DocumentUtil;
import com.quanoren.ensemble.sdk.model.IntegerDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.LongDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.sdk.plugin.test.PluginTestCallback;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DocumentImplTest {

    /**
     * Wraps a single string into a one-value field.
     */
    private static StringDocumentFieldValue string(String value) {
        return StringDocumentFieldValue.builder().setString(value).build();
    }

    /** Job: a plugin builds a document through the callback, and it is copied. */
    @Test
    void buildsAndCopiesDocuments() throws Exception {
        PluginTestCallback callback = new PluginTestCallback();
        Document doc = callback.documentBuilder()
                .setUniqueId("id1")
                .setMetadata("HCI_URI", string("file:///a"))
                .setMetadata("HCI_displayName", string("a"))
                .setMetadata("HCI_doc_version", string("1"))
                .setMetadata("my field", LongDocumentFieldValue.builder().setLong(5L).build())
                .setStream("extra", Map.of(), "contents")
                .build();

        // "my field" is stored as my_field, and the lookup with "my.field" still finds it, so
        // names are normalised the same way when set and when read.
        assertEquals(5L, doc.getMetadataValue("my.field").getFirstValue());
        assertEquals(ImmutableSet.of("HCI_id", "HCI_URI", "HCI_displayName", "HCI_doc_version", "my_field"),
                doc.getMetadataNames());
        DocumentUtil.enforceRequiredFields(doc);
        // The stream given as the string "contents" reads back as the same UTF-8 text, and the
        // resource block closes the stream.
        try (InputStream in = callback.openNamedStream(doc, "extra")) {
            assertEquals("contents", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        Document copy = callback.documentBuilder().copy(doc).build();
        assertEquals(doc, copy);
        // copyOf hands back the very object it is given for a document built here, rather than a
        // new copy.
        assertSame(copy, DocumentImpl.copyOf(copy));
        Document metadataOnly = callback.documentBuilder().copyWithoutStreams(doc).removeMetadata("HCI_URI").build();
        assertTrue(metadataOnly.getStreamNames().isEmpty());
        assertNotEquals(doc, metadataOnly);
        assertThrows(MissingFieldException.class, () -> DocumentUtil.enforceRequiredFields(metadataOnly));
    }

    @Test
    void addMetadataAppendsAndFallsBackToStringsOnTypeMismatch() {
        // No stream is opened in this test, so the stream callback passed here is never reached.
        DocumentImpl.Builder builder = DocumentImpl.builder(DocumentImpl.THROWING_STREAM_CALLBACK)
                .addMetadata("n", IntegerDocumentFieldValue.builder().setInteger(1).build())
                .addMetadata("n", IntegerDocumentFieldValue.builder().setInteger(2).build());
        // Unlike setMetadata, addMetadata keeps earlier values, so the field holds both 1 and 2.
        assertEquals(ImmutableSet.of(1, 2), builder.getMetadataValue("n").getAllValues());

        // Adding a string to an integer field turns the whole field into STRING type and converts
        // the existing values to text, so {1, 2} plus "x" becomes {"1", "2", "x"}.
        builder.addMetadata("n", string("x"));
        assertEquals(DocumentFieldType.STRING, builder.getMetadataValue("n").getType());
        assertEquals(ImmutableSet.of("1", "2", "x"), builder.getMetadataValue("n").getAllRawValues());

        assertFalse(builder.build().isDeleted());
        // The same builder is reused, and setting $HCI_operation to DELETED is what marks the
        // built document as deleted.
        assertTrue(builder.setMetadata("$HCI_operation", string("DELETED")).build().isDeleted());
        assertThrows(IllegalArgumentException.class, () -> builder.setMetadata("n", null));
    }
}
