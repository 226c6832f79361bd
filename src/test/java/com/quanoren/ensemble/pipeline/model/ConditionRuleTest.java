/*
 * Evaluates condition rules and nested AND/OR groups against one fixed document. The document has
 * a single-valued and a multi-valued string field, a numeric-looking string, an empty field and a
 * stream named thumb. The parameterised test takes rows of comparison, field, data and expected
 * result, and it covers each comparison as well as missing fields and streams.
 */
package com.quanoren.ensemble.pipeline.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.quanoren.ensemble.document.DocumentImpl;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ConditionRuleTest {

    /**
     * size is the string "0042", which lets comparisons treat it as a number, and blank exists but
     * is empty.
     */
    private static final Document DOC = DocumentImpl.builder(DocumentImpl.THROWING_STREAM_CALLBACK)
            .setMetadata("type", StringDocumentFieldValue.builder().setString("pdf").build())
            .setMetadata("tags", StringDocumentFieldValue.builder().setStrings(ImmutableSet.of("Alpha", "beta")).build())
            .setMetadata("size", StringDocumentFieldValue.builder().setString("0042").build())
            .setMetadata("blank", StringDocumentFieldValue.builder().setString("").build())
            .setStreamMetadata("thumb", Map.of()).build();

    private static ConditionRule rule(ConditionComparison comparison, String field, String data) {
        return new ConditionRule(comparison, field, data);
    }

    /** Job: nested AND/OR groups of rules decide whether a document matches. */
    @Test
    void groupsOfRulesEvaluateADocument() throws Exception {
        // "in_list" is accepted by fromString; since author is missing, this OR holds only because
        // "doc, pdf" is split and trimmed so that pdf matches.
        ConditionGroup anyOf = new ConditionGroup(ConditionOperator.OR, List.of(
                rule(ConditionComparison.FIELD_EXISTS, "author", ""),
                rule(ConditionComparison.fromString("in_list"), "type", "doc, pdf")));
        ConditionGroup allOf = new ConditionGroup(ConditionOperator.AND, List.of(
                rule(ConditionComparison.STREAM_EXISTS, "thumb", ""),
                rule(ConditionComparison.NOT_CONTAINS, "tags", "gamma"),
                new ConditionRule(anyOf)));
        assertTrue(allOf.evaluate(DOC));
        // type is not null, so the added IS_NULL rule makes this AND false.
        assertFalse(new ConditionGroup(ConditionOperator.AND, List.of(new ConditionRule(allOf),
                rule(ConditionComparison.IS_NULL, "type", ""))).evaluate(DOC));
        // author is missing and type is pdf rather than doc, so neither rule matches.
        assertFalse(new ConditionGroup(ConditionOperator.OR, List.of(
                rule(ConditionComparison.FIELD_EXISTS, "author", ""),
                rule(ConditionComparison.EQUALS, "type", "doc"))).evaluate(DOC));
    }

    /** Positive forms hold when any value matches, negated forms only when none does; numbers compare as numbers, other text lexically. */
    @ParameterizedTest
    @CsvSource({
        "EQUALS, type, PDF, false", "EQUALS_IGNORE_CASE, type, PDF, true",
        "NOT_EQUALS, type, pdf, false", "NOT_EQUALS_IGNORE_CASE, type, PDF, false",
        "CONTAINS, tags, lph, true", "CONTAINS_IGNORE_CASE, tags, ALPH, true",
        "NOT_CONTAINS, tags, et, false", "NOT_CONTAINS_IGNORE_CASE, tags, GAMMA, true",
        "IN_LIST, type, 'doc,pdfx', false", "NOT_IN_LIST, type, ' pdf ,doc', false", "NOT_IN_LIST, type, 'doc', true",
        "LESS_THAN, size, 5, false", "LESS_OR_EQUALS, size, 0041, false", "GREATER_THAN, type, pd, true",
        "GREATER_THAN, size, 0042, false", "GREATER_OR_EQUALS, size, 0042, true",
        "BEGINS_WITH, tags, be, true", "NOT_BEGINS_WITH, type, pd, false",
        "ENDS_WITH, tags, ta, true", "NOT_ENDS_WITH, tags, ta, false",
        "FIELD_DOES_NOT_EXIST, type, '', false", "FIELD_DOES_NOT_EXIST, author, '', true",
        "STREAM_DOES_NOT_EXIST, thumb, '', false", "STREAM_EXISTS, type, '', false",
        "IS_NULL, missing, '', true", "IS_EMPTY, blank, '', true", "IS_NOT_NULL, blank, '', false",
        "IS_NOT_EMPTY, missing, '', false", "EQUALS, missing, x, false", "NOT_EQUALS, missing, x, false",
        "IS_NOT_NULL, type, '', true", "IS_NOT_EMPTY, type, '', true", "IS_NULL, type, '', false", "IS_EMPTY, type, '', false"
    })
    void comparisons(ConditionComparison comparison, String field, String data, boolean expected) {
        // Worked rows: LESS_THAN size 5 is false because 42 < 5 fails, even though the text "0042"
        // sorts before "5"; GREATER_THAN type pd is true because the text "pdf" sorts after "pd";
        // NOT_IN_LIST type ' pdf ,doc' is false because the list items are trimmed; EQUALS and
        // NOT_EQUALS are both false on a missing field; STREAM_EXISTS is false for a metadata
        // name; blank is not null but is empty.
        assertEquals(expected, rule(comparison, field, data).evaluate(DOC));
    }

    @Test
    void unknownComparisonIsRefused() {
        assertThrows(ConfigurationException.class, () -> ConditionComparison.fromString("EQUALS"));
    }
}
