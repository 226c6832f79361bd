/*
 * Tests a document against one condition, either by delegating to a nested group or by comparing a
 * named metadata field, or the presence of a stream with that name, against the data string.
 * evaluate first settles existence checks, then absent or empty values, and then runs
 * evaluateSingleValue over every raw value. Each negated comparison shares its match test with its
 * positive form, and isPositive decides whether a match means true or false.
 */
package com.quanoren.ensemble.pipeline.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * A Condition Rule defines the comparison used to handle the document.
 */
public class ConditionRule {

    private ConditionComparison comparison;
    private String field;
    private String data;
    private ConditionGroup group;

    /**
     * Rejects a null comparison, field or data with a NullPointerException, so a field rule built
     * here always has all three set.
     */
    public ConditionRule(ConditionComparison pComparison, String pField, String pData) {
        comparison = Objects.requireNonNull(pComparison);
        field = Objects.requireNonNull(pField);
        data = Objects.requireNonNull(pData);
    }

    /**
     * Leaves comparison, field and data null; evaluate never reads them because the group check
     * comes first.
     */
    public ConditionRule(ConditionGroup pGroup) {
        group = pGroup;
    }

    /**
     * Gets the comparison representing the type of comparison to be performed.
     *
     * @return The comparison to use when evaluating a document
     */
    public ConditionComparison getComparison() {
        return comparison;
    }

    public void setComparison(ConditionComparison pComparison) {
        comparison = pComparison;
    }

    public String getField() {
        return field;
    }

    public void setField(String pField) {
        field = pField;
    }

    public String getData() {
        return data;
    }

    public void setData(String pData) {
        data = pData;
    }

    public ConditionGroup getGroup() {
        return group;
    }

    public void setGroup(ConditionGroup pGroup) {
        group = pGroup;
    }

    public boolean evaluate(Document pDoc) {
        if (group != null) {
            return group.evaluate(pDoc);
        }

        // Any key present in the metadata counts, whatever value it maps to.
        final boolean fieldExists = pDoc.getMetadata().containsKey(field);

        if (comparison.equals(ConditionComparison.FIELD_EXISTS)) {
            return fieldExists;
        } else if (comparison.equals(ConditionComparison.FIELD_DOES_NOT_EXIST)) {
            return !fieldExists;
        }

        final boolean streamExists = pDoc.getStreamNames().contains(field);

        if (comparison.equals(ConditionComparison.STREAM_EXISTS)) {
            return streamExists;
        } else if (comparison.equals(ConditionComparison.STREAM_DOES_NOT_EXIST)) {
            return !streamExists;
        }

        // Only looked up when the key exists, so a missing field and a present field with no value
        // follow the same path below.
        final DocumentFieldValue<?> documentFieldValue = fieldExists ? pDoc.getMetadataValue(field) : null;

        // Only the first raw value decides emptiness. When it is null or empty, just IS_NULL and
        // IS_EMPTY return true, so a comparison such as NOT_EQUALS on a missing field returns
        // false.
        if (documentFieldValue == null || Strings.isNullOrEmpty(documentFieldValue.getFirstRawValue())) {
            return comparison.equals(ConditionComparison.IS_NULL) || comparison.equals(ConditionComparison.IS_EMPTY);
        } else if (comparison.equals(ConditionComparison.IS_NOT_NULL)) {
            return true;
        }

        // Evaluate All Values
        for (String documentValue : documentFieldValue.getAllRawValues()) {
            // The first matching value settles the result. For values "a" and "b" with data "b",
            // EQUALS returns true, while NOT_EQUALS matches on "b" and returns false.
            if (evaluateSingleValue(documentValue)) {
                return isPositive();
            }
        }

        // No value matched, so a positive comparison is false and a negated one is true.
        // IS_NOT_EMPTY on a non-empty value ends here as true.
        return isNegative();
    }

    private boolean evaluateSingleValue(String pDocumentValue) {

        // The returned flag means the value matched, not that the rule passed, which is why each
        // NOT_ case shares the branch of its positive form.
        switch (comparison) {
            case EQUALS:
            case NOT_EQUALS:
                return pDocumentValue.equals(data);
            case EQUALS_IGNORE_CASE:
            case NOT_EQUALS_IGNORE_CASE:
                return pDocumentValue.equalsIgnoreCase(data);
            case CONTAINS:
            case NOT_CONTAINS:
                return pDocumentValue.contains(data);
            case CONTAINS_IGNORE_CASE:
            case NOT_CONTAINS_IGNORE_CASE:
                return StringUtils.containsIgnoreCase(pDocumentValue, data);
            case IN_LIST:
            case NOT_IN_LIST:
                return foundInCommaSeparatedList(pDocumentValue, data);
            case LESS_THAN:
                return compareValues(pDocumentValue, data) < 0;
            case LESS_OR_EQUALS:
                return compareValues(pDocumentValue, data) <= 0;
            case GREATER_THAN:
                return compareValues(pDocumentValue, data) > 0;
            case GREATER_OR_EQUALS:
                return compareValues(pDocumentValue, data) >= 0;
            case BEGINS_WITH:
            case NOT_BEGINS_WITH:
                return pDocumentValue.startsWith(data);
            case ENDS_WITH:
            case NOT_ENDS_WITH:
                return pDocumentValue.endsWith(data);
            case IS_EMPTY:
            case IS_NULL:
            case IS_NOT_EMPTY:
            case IS_NOT_NULL:
                //A non-empty value never matches these; the result then comes from isNegative()
                return false;
            default:
                return false;
        }
    }

    /**
     * Lists the comparisons for which a match means the rule passes. Every other constant,
     * including all the NOT_ forms, returns false here.
     */
    private boolean isPositive() {
        switch (comparison) {
            case EQUALS:
            case EQUALS_IGNORE_CASE:
            case CONTAINS:
            case CONTAINS_IGNORE_CASE:
            case IN_LIST:
            case LESS_THAN:
            case LESS_OR_EQUALS:
            case GREATER_THAN:
            case GREATER_OR_EQUALS:
            case BEGINS_WITH:
            case ENDS_WITH:
            case IS_EMPTY:
            case IS_NULL:
            case FIELD_EXISTS:
            case STREAM_EXISTS:
                return true;
            default:
                return false;
        }
    }

    private boolean isNegative() {
        return !isPositive();
    }

    /**
     * Compares as numbers when both trimmed strings parse as BigDecimal. Its compareTo ignores
     * scale, so "1.0" equals "1", and "10" is greater than "9". If either side fails to parse, it
     * falls back to a lexicographic comparison of the untrimmed strings, where "10a" is less than
     * "9".
     */
    private int compareValues(String pDocumentValue, String pData) {
        try {
            return new BigDecimal(pDocumentValue.trim()).compareTo(new BigDecimal(pData.trim()));
        } catch (NumberFormatException e) {
            return pDocumentValue.compareTo(pData);
        }
    }

    /**
     * Splits on commas, trims each token and drops empty ones, then tests the trimmed value for an
     * exact, case-sensitive match. With data "a, b,,c", the value " b " is found.
     */
    private boolean foundInCommaSeparatedList(String pDocumentValue, String pCommaSeparatedList) {
        Set<String> tokens = Sets.newHashSet(
                Splitter.on(",")
                        .omitEmptyStrings()
                        .trimResults()
                        .split(pCommaSeparatedList)
        );
        return tokens.contains(pDocumentValue.trim());
    }

    /**
     * Compares the group and all three rule fields, which matches the fields hashed in hashCode.
     */
    @Override
    public boolean equals(Object pThat) {
        if (this == pThat) {
            return true;
        }

        if (pThat instanceof ConditionRule) {
            ConditionRule other = (ConditionRule) pThat;

            return Objects.equals(getGroup(), other.getGroup()) &&
                    Objects.equals(getComparison(), other.getComparison()) &&
                    Objects.equals(getField(), other.getField()) &&
                    Objects.equals(getData(), other.getData());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(group, comparison, field, data);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("group", getGroup())
                .add("comparison", getComparison())
                .add("field", getField())
                .add("data", getData())
                .toString();
    }

}
