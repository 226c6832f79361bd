/*
 * Covers DocumentFieldParser. It checks strict parsing of text into a typed value for each
 * DocumentFieldType, and the choice of the narrowest type a string fits. It also checks the merge
 * of two field summaries into one, with united values, summed counts and a recommended type. A
 * first test feeds typed metadata from two documents into DocumentMetrics to show that summaries
 * combine across documents.
 */
package com.quanoren.ensemble.sdk.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableSet;
import com.quanoren.ensemble.document.DocumentImpl;
import com.quanoren.ensemble.pipeline.model.DocumentMetrics;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DocumentFieldParserTest {

    /**
     * A UUID in canonical text form, used both as parser input and to build the expected value.
     */
    private static final String UUID_TEXT = "123e4567-e89b-12d3-a456-426614174000";

    /** Job: field summaries of documents merge into stage metrics with a recommended type. */
    @Test
    void metricsMergeFieldsOfDocumentsAndRecommendTheNarrowestType() {
        DocumentMetrics.Builder metrics = DocumentMetrics.builder();
        metrics.addFields(DocumentUtil.getFieldList(document("5", "x")));
        // The second document's size exceeds int range and its tag is numeric, so both fields now
        // mix types.
        metrics.addFields(DocumentUtil.getFieldList(document("3000000000", "7")));

        Map<String, DocumentField> fields = metrics.build().getFields();
        // 5 alone would be INT, but 3000000000 does not fit an int, so LONG is the narrowest type
        // holding both; the count adds one per document.
        assertEquals(DocumentField.builder("size", "LONG", ImmutableSet.of("5", "3000000000"), 2L).build(),
                fields.get("size"));
        assertEquals(2L, fields.get("size").getCount());
        // "x" and "7" share no narrower type, so tag falls back to STRING with both values kept.
        assertEquals("STRING", fields.get("tag").getType());
        assertEquals(ImmutableSet.of("x", "7"), fields.get("tag").getValues());
    }

    /**
     * Each value goes through recommendExactType, so the document carries typed values rather than
     * raw text.
     */
    private static Document document(String size, String tag) {
        return DocumentImpl.builder(DocumentImpl.THROWING_STREAM_CALLBACK)
                .setMetadata("size", DocumentFieldParser.recommendExactType(size))
                .setMetadata("tag", DocumentFieldParser.recommendExactType(tag))
                .build();
    }

    @Test
    void parseIsStrictPerType() throws ParseException {
        // BOOLEAN ignores case: "TRUE" is accepted.
        assertEquals(Boolean.TRUE, DocumentFieldParser.parse(DocumentFieldType.BOOLEAN, "TRUE"));
        assertEquals(Boolean.FALSE, DocumentFieldParser.parse(DocumentFieldType.BOOLEAN, "false"));
        assertEquals(42, DocumentFieldParser.parse(DocumentFieldType.INT, "42"));
        assertEquals(3000000000L, DocumentFieldParser.parse(DocumentFieldType.LONG, "3000000000"));
        assertEquals(1.5d, DocumentFieldParser.parse(DocumentFieldType.DOUBLE, "1.5"));
        assertEquals(UUID.fromString(UUID_TEXT), DocumentFieldParser.parse(DocumentFieldType.UUID, UUID_TEXT));
        assertEquals("a b", DocumentFieldParser.parse(DocumentFieldType.STRING, "a b"));
        // Date.toString has no milliseconds, so the round trip works only for a whole-second time
        // like this one.
        Date date = new Date(1700000000000L);
        assertEquals(date, DocumentFieldParser.parse(DocumentFieldType.DATE, date.toString()));
        // Set as a Date directly, the 123 ms that the text form would lose are kept.
        Date exact = new Date(1700000000123L);
        assertEquals(exact, DateDocumentFieldValue.builder().setDate(exact).build().getFirstValue());

        // Each pair must fail: "yes" isn't a boolean word, 3000000000 overflows int, "1.5" isn't
        // whole, "1-2-3-4-5" isn't full UUID form, plain year-month-day text isn't the
        // Date.toString form, and null is refused.
        for (String[] bad : new String[][] {{"BOOLEAN", "yes"}, {"INT", "3000000000"}, {"LONG", "1.5"},
                {"UUID", "1-2-3-4-5"}, {"DATE", "2023-11-14"}, {"INT", null}}) {
            assertThrows(ParseException.class,
                    () -> DocumentFieldParser.parse(DocumentFieldType.valueOf(bad[0]), bad[1]), bad[1]);
        }
        // The typed field values read through the parser and report its failures unchecked.
        assertThrows(IllegalArgumentException.class,
                () -> BooleanDocumentFieldValue.builder().setRawValue("yes").build().getAllValues());
    }

    @Test
    void recommendExactTypePicksTheMostSpecificValue() {
        Date date = new Date(1700000000000L);
        // Narrower types are tried first: "42" comes back as INT, while "3000000000", too large
        // for an int, comes back as LONG.
        assertEquals(Boolean.TRUE, DocumentFieldParser.recommendExactType("true").getFirstValue());
        assertEquals(42, DocumentFieldParser.recommendExactType("42").getFirstValue());
        assertEquals(3000000000L, DocumentFieldParser.recommendExactType("3000000000").getFirstValue());
        assertEquals(UUID.fromString(UUID_TEXT), DocumentFieldParser.recommendExactType(UUID_TEXT).getFirstValue());
        assertEquals(date, DocumentFieldParser.recommendExactType(date.toString()).getFirstValue());
        // "1.5" stays text, so no floating-point type is recommended, and "yes" isn't a boolean
        // word.
        assertInstanceOf(StringDocumentFieldValue.class, DocumentFieldParser.recommendExactType("1.5"));
        assertInstanceOf(StringDocumentFieldValue.class, DocumentFieldParser.recommendExactType("yes"));
    }

    @Test
    void mergeAndRecommendUnitesValuesAndSumsCounts() {
        DocumentField ints = DocumentField.builder("f", "INT", ImmutableSet.of("1", "2"), 2L).build();
        // A null count stands for a summary with no count.
        DocumentField uuid = DocumentField.builder("f", "UUID", ImmutableSet.of(UUID_TEXT), null).build();
        DocumentField empty = DocumentField.builder("f", "DATE", null, 4L).build();

        // INT and UUID share no type, so the result is STRING; the values are united, and the
        // count is 2 plus nothing, still 2.
        DocumentField merged = DocumentFieldParser.mergeAndRecommend(ints, uuid);
        assertEquals("STRING", merged.getType());
        assertEquals(ImmutableSet.of("1", "2", UUID_TEXT), merged.getValues());
        assertEquals(2L, merged.getCount());
        // With no values of its own, empty's DATE gives way to the INT that ints' values carry.
        assertEquals("INT", DocumentFieldParser.mergeAndRecommend(empty, ints).getType());
        assertEquals("DATE", DocumentFieldParser.mergeAndRecommend(empty, empty).getType());
        // Merging empty with itself keeps DATE and adds the counts: 4 + 4 = 8.
        assertEquals(8L, DocumentFieldParser.mergeAndRecommend(empty, empty).getCount());
    }
}
