/*
 * Names of the standard document fields. DocumentUtil requires the REQUIRED_FIELDS on every
 * document, and fields whose names start with $ are internal document attributes that are not
 * written out with the document.
 */
package com.quanoren.ensemble.sdk.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class StandardFields {

    /**
     * Fields every document must carry with a single non-blank value; HCI_doc_version only when
     * the document has content.
     */
    public static final List<String> REQUIRED_FIELDS =
            ImmutableList.of("HCI_id", "HCI_URI", "HCI_displayName", "HCI_doc_version");

    private StandardFields() {}

    /**
     * Returns true for internal document attributes, whose names start with $.
     */
    public static boolean isInternal(String name) {
        return name.startsWith("$");
    }
}
