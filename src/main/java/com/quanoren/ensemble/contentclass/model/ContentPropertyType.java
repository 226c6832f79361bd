/*
 * Lists the supported content property types, each tied to an uppercase attribute string that is
 * used for parsing and returned by toString.
 */
package com.quanoren.ensemble.contentclass.model;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;

public enum ContentPropertyType {
    XML("XML"),
    JSON("JSON"),
    PATTERN("PATTERN");

    private final String typeAttribute;

    ContentPropertyType(String typeAttribute) {
        this.typeAttribute = typeAttribute;
    }

    /**
     * Matches case-insensitively against each attribute, so "json" returns JSON, and no match
     * raises ConfigurationException. typeString must not be null, since equalsIgnoreCase is called
     * on it.
     */
    public static ContentPropertyType fromString(String typeString) throws ConfigurationException {
        for (ContentPropertyType type: ContentPropertyType.values()) {
            if ( (typeString).equalsIgnoreCase(type.typeAttribute)) {
                return type;
            }
        }

        throw new ConfigurationException("Unknown content property type: " + typeString);
    }

    @Override
    public String toString() {
        return typeAttribute;
    }
}
