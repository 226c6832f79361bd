/*
 * Static helpers over document metadata. They normalize field names, flatten a document's metadata
 * into DocumentField summaries, and check that required standard fields are present, single-valued
 * and non-blank. The private constructor keeps the class from being instantiated.
 */
package com.quanoren.ensemble.sdk.model;

import com.quanoren.ensemble.sdk.exception.MissingFieldException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentUtil {

    /**
     * Matches one punctuation character, space or pipe; the pipe also belongs to the Punct class.
     */
    private static final String REPLACE_REGEX = "[\\p{Punct} | ]";

    private DocumentUtil() {}

    /**
     * Helper method to normalize field names.
     *
     * Punctuation, pipes and spaces are replaced with underscores.
     * For document attributes (start with $) the leading dollar sign is kept.
     *
     * @param fieldName field name, possibly starting with $
     * @return normalized field name
     */
    public static String normalizeFieldName(String fieldName) {
        if (fieldName == null) {
            return null;
        }
        // The $ marking a document attribute would itself match the punctuation class, so it is
        // cut off first and put back: $a.b becomes $a_b, while a.b becomes a_b.
        if (fieldName.startsWith("$")) {
            String field = fieldName.substring("$".length());
            return "$" + field.replaceAll(REPLACE_REGEX, "_");
        }
        return fieldName.replaceAll(REPLACE_REGEX, "_");
    }


    public static List<DocumentField> getFieldList(Document document) {
        // -1 selects the untruncated raw values below.
        return getFieldList(document.getMetadata(), -1);
    }

    public static List<DocumentField> getFieldList(Document document, int maxValueLength) {
        return getFieldList(document.getMetadata(), maxValueLength);
    }

    public static List<DocumentField> getFieldList(Map<String, DocumentFieldValue<?>> fieldValueMap, int maxValueLength) {
        List<DocumentField> documentFields = new ArrayList<>();
        for (Map.Entry<String, DocumentFieldValue<?>> entry : fieldValueMap.entrySet()) {
            // Each entry becomes one field with a count of 1. A maxValueLength of zero or less
            // keeps values whole, and an empty field gives null values.
            documentFields.add(
                    DocumentField.builder()
                            .setName(entry.getKey())
                            .setType(entry.getValue().getType().toString())
                            .setValues(
                                    maxValueLength > 0 ? entry.getValue().getAllRawValuesTruncated(maxValueLength) : entry.getValue().getAllRawValues())
                            .setCount(1L)
                            .build()
            );
        }

        return documentFields;
    }

    public static void enforceRequiredFields(Document doc) throws MissingFieldException {

        for (String field: StandardFields.REQUIRED_FIELDS) {
            /*
             * Documents without content need no version.
             */
            if(field.equals("HCI_doc_version") && !doc.hasContent()) {
                continue;
            }

            String uri = doc.getUri();
            DocumentFieldValue<?> value = doc.getMetadataValue(field);
            // Checks run in order: an absent field, then more than one value, then a blank first
            // value, so a field holding only spaces fails the last test.
            if (value == null) {
                throw new MissingFieldException("Required field not present. Document uri: " + uri + " field: " + field);
            }
            if (value.isMultiValued()) {
                throw new MissingFieldException("Multi-Valued field not allowed. Document uri: " + uri + " field: " + field);
            }
            String strValue = doc.getStringMetadataValue(field);
            if ((strValue == null) || (strValue.trim().length() == 0)) {
                throw new MissingFieldException(
                        "Document with uri " + uri + " missing required field " + field);
            }
        }
    }
}
