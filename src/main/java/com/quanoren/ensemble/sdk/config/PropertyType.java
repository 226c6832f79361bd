/*
 * Maps each configuration property input kind to its lowercase type attribute string, and turns
 * such a string back into a constant.
 */
package com.quanoren.ensemble.sdk.config;

public enum PropertyType {
    TEXT("text"),
    TEXT_AREA("textarea"),
    PASSWORD("password"),
    CHECKBOX("checkbox"),
    HIDDEN("hidden"),
    RADIO("radio"),
    MULTI_SELECT("multiselect"),
    SELECT("select");


    private final String typeAttribute;
    private PropertyType(String typeAttribute) {
        this.typeAttribute = typeAttribute;
    }

    /**
     * Matching ignores case, and an unknown string falls back to TEXT; a null string throws
     * because equalsIgnoreCase is called on it.
     */
    public static PropertyType fromString(String typeString) {
        for (PropertyType type: values()) {
            if (typeString.equalsIgnoreCase(type.typeAttribute)) {
                return type;
            }
        }
        return TEXT;
    }

    @Override public String toString() {
        return this.typeAttribute;
    }
}
