/*
 * Names the value types a metadata field can hold; DocumentFieldValue subclasses pass one to their
 * Builder, and DocumentUtil reports it by constant name.
 */
package com.quanoren.ensemble.sdk.model;

public enum DocumentFieldType {
    /**
     * @see Boolean
     */
    BOOLEAN,

    /**
     * @see Integer
     */
    INT,

    /**
     * @see Long
     */
    LONG,

    /**
     * @see Float
     */
    FLOAT,

    /**
     * @see Double
     */
    DOUBLE,

    /**
     * @see java.util.Date
     */
    DATE,

    /**
     * @see String
     */
    STRING,

    /**
     * @see java.io.InputStream
     */
    STREAM,

    /**
     * @see String
     */
    TEXT,

    /**
     * @see java.util.UUID
     */
    UUID
}
