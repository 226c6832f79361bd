/*
 * Read-only view of a document: its typed metadata fields, its raw string metadata, its named
 * content streams with their own metadata, and flags for content and container status. The default
 * accessors read well-known fields by name through getStringMetadataValue or getMetadataValue, so
 * implementations only supply the lookup methods. Instances are Serializable and can render
 * themselves as JSON.
 */
package com.quanoren.ensemble.sdk.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface Document extends Serializable {

    long serialVersionUID = 42L;

    /**
     * Returns the unique ID field if present. Otherwise returns null.
     * @return
     */
    default String getUniqueId() {
        // These identity helpers are plain field lookups that return whatever
        // getStringMetadataValue gives for the named field, which is null when the field is
        // absent.
        return getStringMetadataValue("HCI_id");
    }

    /**
     * Returns the URI for a container and/or metadata if uri metadata is present.
     * Returns null if not.
     * @return
     */
    default String getUri() {
        return getStringMetadataValue("HCI_URI");
    }

    /**
     * Returns the version, which should be unique for a specific stream content and
     * metadata value. If not initialized, returns null.
     * @return
     */
    default String getVersion() {
        return getStringMetadataValue("HCI_doc_version");
    }

    /**
     * Returns true if this document is a deleted document.
     * @return true is document is marked deleted
     */
    default boolean isDeleted() {
        // A document counts as deleted only when the first value of $HCI_operation equals the
        // DELETED constant name; a missing field or CREATED yields false. The cast expects the
        // field to have been stored as a StringDocumentFieldValue.
        StringDocumentFieldValue value = (StringDocumentFieldValue) getMetadataValue("$HCI_operation");
        if ((value != null) && value.getFirstValue().equals(DocumentOperation.DELETED.toString())) {
                return true;
        }
        return false;
    }

    /**
     * Determines if this document has content or not. For example, documents
     * that are representing a subfolder in a file system or a prefix in S3 will
     * not have content.
     * @return true if this document has content
     */
    boolean hasContent();

    /**
     * Determines if this document is a container or not.
     * @return if document is a container then true else false
     */
    boolean isContainer();

    /**
     * Returns an immutable map of document metadata.
     * @return an immutable map of document metadata.
     */
    Map<String, DocumentFieldValue<?>> getMetadata();

    /**
     * Returns an immutable map of raw, string values from the supplied object metadata.
     * @return mtadata
     */
    Map<String, String> getRawMetadata();

    /**
     * Returns the set of metadata names on this document.
     * @return
     */
    Set<String> getMetadataNames();

    /**
     * Returns the typed metadata value based on the supplied field name.
     * @param name
     * @return
     */
    DocumentFieldValue<?> getMetadataValue(String name);

    /**
     * Returns the first entry of a metadata field. If the field is not present
     * it returns null.
     * @param name
     * @return
     */
    String getStringMetadataValue(String name);

    /**
     * Returns a copy of the stream metadata for this document
     * @return
     */
    Map<String, Map<String, String>> getAllStreamMetadata();

    /**
     * Returns the named streams present for this document
     * @return
     */
    Set<String> getStreamNames();

    /**
     * Converts this document to JSON.
     * @return
     */
    String toJson();

    /**
     * Converts this document to either pretty printed or non-pretty printed (single line) JSON.
     * @param prettyPrint
     * @return
     */
    String toJson(boolean prettyPrint);
}
