/*
 * Kinds of table a configuration property group can be shown as. A group without a type (null) is
 * a plain group of named properties.
 */
package com.quanoren.ensemble.sdk.config;

public enum PropertyGroupType {
    /** Each property of the group is a row of a table with a name (key) and a value column. */
    KEY_VALUE_TABLE,
    /** Each property of the group is a row of a one-column table, the entry held in its name. */
    SINGLE_VALUE_TABLE
}
