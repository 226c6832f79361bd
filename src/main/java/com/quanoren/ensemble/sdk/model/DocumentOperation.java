/*
 * Marks whether a document was created or deleted; Document.isDeleted compares against these by
 * name.
 */
package com.quanoren.ensemble.sdk.model;

/**
 * Possible modifications that can be made on a document.
 */
public enum DocumentOperation {
    CREATED, DELETED;
}
