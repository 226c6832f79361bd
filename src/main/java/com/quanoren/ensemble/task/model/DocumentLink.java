package com.quanoren.ensemble.task.model;

import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.UuidDocumentFieldValue;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/**
 * Immutable data model to represent a link to a document.
 *
 * @see com.quanoren.ensemble.sdk.model.Document
 */
public class DocumentLink
        implements Serializable
{
    private static final long serialVersionUID = 42L;

    /**
     * Create an instance of <code>DocumentLink</code> from the given <code>Builder</code>.
     * @param builder <code>Builder</code> instance from which <code>DocumentLink</code> is built.
     */
    private DocumentLink(Builder builder) {

        this.dataSourceId = Objects.requireNonNull(builder.dataSourceId);
        this.uriString = Objects.requireNonNull(builder.uriString);
        this.documentId = builder.documentId;
    }

    /** ID of the data source of the document. */
    private final UUID dataSourceId;
    /** Get ID of the data source of the document.
     * @return ID of the data source of the document.
     */
    public UUID getDataSourceId() {
        return dataSourceId;
    }

    /** URI of the document. */
    private final String uriString;
    /** Get URI of the document.
     * @return URI of the document.
     */
    public String getUriString() {
        return uriString;
    }

    /** Unique ID of the document. */
    private final String documentId;
    /** Get Unique ID of the document.
     * @return Unique ID of the document.
     */
    public String getDocumentId() {
        return documentId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataSourceId, uriString, documentId);
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that instanceof DocumentLink) {
            DocumentLink thatLink = (DocumentLink) that;
            return Objects.equals(this.getDataSourceId(), thatLink.getDataSourceId())
                    && Objects.equals(this.getUriString(), thatLink.getUriString())
                    && Objects.equals(this.getDocumentId(), thatLink.getDocumentId());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("class ").append(this.getClass().getSimpleName()).append("{\n");
        sb.append("  dataSourceId: ").append(this.dataSourceId).append("\n");
        sb.append("  uriString: ").append(this.uriString).append("\n");
        sb.append("  documentId: ").append(this.documentId).append("\n");
        sb.append("}\n");

        return sb.toString();
    }

    /**
     * Get builder to instantiate new instance of <code>DocumentLink</code>.
     * @return Builder to instantiate new instance of <code>DocumentLink</code>.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Get builder from instance of <code>Document</code>. Will use URI, document ID and data source ID from document.
     * @param document Document from which properties will be read and used
     *                 in <code>Builder</code> properties.
     * @return New instance of <code>Builder</code> initialized with document
     * values
     */
    public static Builder builder(Document document) {
        return new Builder(document);
    }

    /**
     * Get builder from instance of <code>DocumentLink</code>. Will just copy values from another instance.
     * @param document Document link from which properties will be read and used
     *                 in <code>Builder</code> properties.
     * @return New instance of builder initialized with properties from another instance.
     */
    public static Builder builder(DocumentLink document) {
        return new Builder(document);
    }

    /**
     * <code>Builder</code> class used to construct new instances of <code>DocumentLink</code>.
     */
    public static class Builder
    {
        /**
         * Create a new instance of <code>Builder</code> with no default values.
         */
        private Builder() {}

        /**
         * Create a new instance of <code>Builder</code> initialized with values from <code>Document</code>.
         * @param document Document from which properties will be read and used
         *                 in <code>Builder</code> properties.
         */
        private Builder(Document document) {
            final UuidDocumentFieldValue dataSourceUuid =
                    (UuidDocumentFieldValue)(document.getMetadataValue("HCI_dataSourceUuid"));
            if (dataSourceUuid != null) {
                this.dataSourceId = dataSourceUuid.getFirstValue();
            }
            final String uri = document.getUri();
            if (uri != null) {
                this.uriString = uri;
            }
            final String id = document.getUniqueId();
            if (id != null) {
                this.documentId = id;
            }
        }

        /**
         * Get a new instance of <code>Builder</code>. Initializes builder with values from another instance
         * of <code>DocumentLink</code>.
         * @param document Document link from which properties will be read and used
         *                 in <code>Builder</code> properties.
         */
        public Builder(DocumentLink document) {
            this.dataSourceId = document.dataSourceId;
            this.uriString = document.uriString;
            this.documentId = document.documentId;
        }

        /** ID of the data source of the document. */
        private UUID dataSourceId;
        /**
         * Set ID of the data source of the document.
         * @param dataSourceId ID of the data source of the document.
         * @return Reference to this instance.
         */
        public Builder setDataSourceId(UUID dataSourceId) {
            this.dataSourceId = dataSourceId;
            return this;
        }

        /** URI of the document. */
        private String uriString;
        /**
         * Set URI of the document.
         * @param uriString URI of the document.
         * @return Reference to this instance.
         */
        public Builder setUriString(String uriString) {
            this.uriString = uriString;
            return this;
        }

        /** Unique ID of the document. */
        private String documentId;
        /**
         * Set Unique ID of the document.
         * @param documentId Unique ID of the document
         * @return Reference to this instance.
         */
        public Builder setDocumentId(String documentId) {
            this.documentId = documentId;
            return this;
        }

        /**
         * Build a new instance of <code>DocumentLink</code> from this <code>Builder</code>.
         * @return New instance of <code>DocumentLink</code>.
         */
        public DocumentLink build() {
            return new DocumentLink(this);
        }
    }
}
