/*
 * Converts raw metadata strings to the Java type of a DocumentFieldType and recommends a field type
 * for values of unknown type. Booleans are only true or false in any case, dates are read as the
 * ISO-8601 instants DateDocumentFieldValue writes or in the form Date.toString writes, and UUIDs
 * only in their canonical form. For metrics, two summaries of the same field merge into one holding
 * both value sets, the summed counts and the narrowest type that fits every value.
 */
package com.quanoren.ensemble.sdk.model;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class DocumentFieldParser {

    /**
     * The pattern of {@link java.util.Date#toString()}.
     */
    private static final String DATE_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

    private DocumentFieldParser() {}

    /**
     * Parses a raw value as the given type.
     *
     * @param type  The type to parse as.
     * @param value The raw value.
     * @return The value as Boolean, Integer, Long, Float, Double, Date, UUID or, for the string
     *         types, String.
     * @throws ParseException If the value is not of the given type.
     */
    public static Object parse(DocumentFieldType type, String value) throws ParseException {
        if (value == null) {
            throw new ParseException("No " + type + " value", 0);
        }
        try {
            switch (type) {
                case BOOLEAN:
                    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                        return Boolean.valueOf(value);
                    }
                    break;
                case INT:
                    return Integer.valueOf(value);
                case LONG:
                    return Long.valueOf(value);
                case FLOAT:
                    return Float.valueOf(value);
                case DOUBLE:
                    return Double.valueOf(value);
                case DATE:
                    try {
                        return java.util.Date.from(Instant.parse(value));
                    } catch (DateTimeParseException e) {
                        // Else the form of Date.toString.
                    }
                    SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
                    format.setLenient(false);
                    ParsePosition position = new ParsePosition(0);
                    java.util.Date date = format.parse(value, position);
                    if (date != null && position.getIndex() == value.length()) {
                        return date;
                    }
                    break;
                case UUID:
                    UUID uuid = UUID.fromString(value);
                    // fromString also takes shortened groups such as 1-2-3-4-5.
                    if (uuid.toString().equalsIgnoreCase(value)) {
                        return uuid;
                    }
                    break;
                case STRING:
                case TEXT:
                    return value;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException included.
        }
        throw new ParseException("Not a " + type + " value: " + value, 0);
    }

    /**
     * Recommends the most specific field value holding the given raw value: a boolean, an integer,
     * a long, a UUID or a date, else a string.
     *
     * @param value The raw value.
     * @return A new single-valued field value.
     */
    public static DocumentFieldValue<?> recommendExactType(String value) {
        switch (recommendType(value)) {
            case BOOLEAN:
                return BooleanDocumentFieldValue.builder().setRawValue(value).build();
            case INT:
                return IntegerDocumentFieldValue.builder().setRawValue(value).build();
            case LONG:
                return LongDocumentFieldValue.builder().setRawValue(value).build();
            case UUID:
                return UuidDocumentFieldValue.builder().setRawValue(value).build();
            case DATE:
                return DateDocumentFieldValue.builder().setRawValue(value).build();
            default:
                return StringDocumentFieldValue.builder().setRawValue(value).build();
        }
    }

    /**
     * Merges two summaries of one field: the union of their values, the sum of their counts, and
     * the narrowest type that fits all values (an integer field with a long value becomes LONG;
     * any other mix becomes STRING). Without values the type of the first field is kept.
     *
     * @param field    The field to add.
     * @param existing The field it is added to.
     * @return The merged field, named as the first.
     */
    public static DocumentField mergeAndRecommend(DocumentField field, DocumentField existing) {
        Set<String> values = new HashSet<>();
        if (field.getValues() != null) {
            values.addAll(field.getValues());
        }
        if (existing.getValues() != null) {
            values.addAll(existing.getValues());
        }

        DocumentFieldType type = null;
        for (String value : values) {
            DocumentFieldType valueType = recommendType(value);
            if (type == null || type == valueType) {
                type = valueType;
            } else if ((type == DocumentFieldType.INT || type == DocumentFieldType.LONG)
                    && (valueType == DocumentFieldType.INT || valueType == DocumentFieldType.LONG)) {
                type = DocumentFieldType.LONG;
            } else {
                type = DocumentFieldType.STRING;
            }
        }

        long count = ((field.getCount() == null) ? 0L : field.getCount())
                + ((existing.getCount() == null) ? 0L : existing.getCount());

        return DocumentField.builder(field.getName(), (type == null) ? field.getType() : type.toString(),
                values, count).build();
    }

    private static DocumentFieldType recommendType(String value) {
        for (DocumentFieldType type : new DocumentFieldType[] {DocumentFieldType.BOOLEAN,
                DocumentFieldType.INT, DocumentFieldType.LONG, DocumentFieldType.UUID, DocumentFieldType.DATE}) {
            try {
                parse(type, value);
                return type;
            } catch (ParseException e) {
                // Try the next type.
            }
        }
        return DocumentFieldType.STRING;
    }
}
