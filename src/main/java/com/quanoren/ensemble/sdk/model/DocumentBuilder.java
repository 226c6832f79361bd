/*
 * Mutable, chainable form of Document, used to assemble or alter a document before freezing it
 * with build. Content can be seeded from another document with copy, copyWithoutStreams or
 * copyStreamsOnly. It is then adjusted through metadata setters, which replace a field, add to it,
 * merge a map or remove it, and through stream setters, which take a Path, InputStream or String
 * and either replace or append. Because it extends Document, the partly built state can be
 * inspected with the same getters at any point.
 */
package com.quanoren.ensemble.sdk.model;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Map;

/**
 * Every mutator returns a DocumentBuilder, so calls chain, for example
 * copy(doc).removeMetadata(name).setUniqueId(id).build(). Methods that take stream content declare
 * IOException, so a failure reading the given Path, InputStream or source stream reaches the
 * caller.
 */
public interface DocumentBuilder extends Document  {
    /**
     * Equals 1024 * 1024 = 1,048,576. As an interface field it is implicitly public, static and
     * final, and is read as DocumentBuilder.MAX_VALUE_SIZE.
     */
    long MAX_VALUE_SIZE = 1024L * 1024L;

     /**
     * Builds a document.
     * @return
     */
    Document build();

    /**
     * Does a deep field-by-field copy of the doc.
     * @param doc source document
     * @return
     */
    DocumentBuilder copy(Document doc);

    /**
     * Copies metadata only document including containers.
     * @param doc
     * @return
     */
    public DocumentBuilder copyWithoutStreams(Document doc);

    /**
     * Does a deeop copy of only the streams on a document. Useful
     * for content only operations where metadata for a document
     * in the target already exists.
     * @param doc
     * @return
     */
    DocumentBuilder copyStreamsOnly(Document doc);


    /**
     * Returns the typed metadata value based on the supplied field name.
     * @param name
     * @return
     */
    @Override
    DocumentFieldValue<?> getMetadataValue(String name);

    /**
     * Flags the document as having content.
     * @param hasContent
     * @return
     */
    DocumentBuilder setHasContent(boolean hasContent);

    /**
     * Flags the document as a container.
     * @param isContainer
     * @return
     */
    DocumentBuilder setIsContainer(boolean isContainer);

    /**
     * Replaces all existing values for a field with the new value.
     * @param name metadata filed name
     * @param values metadata value
     * @return
     */
    DocumentBuilder setMetadata(String name, DocumentFieldValue<?> values);

    /**
     * Adds a metadata value to the existing metadata.
     * @param name metadata filed name
     * @param values metadata value
     * @return
     */
    DocumentBuilder addMetadata(String name, DocumentFieldValue<?> values);

    /**
     * Adds all fields within the map to the existing metadata.
     * @param metadata
     * @return
     */
    DocumentBuilder addAllMetadata(Map<String, DocumentFieldValue<?>> metadata);

    /**
     * Removes a field entirely
     * @param name
     * @return
     */
    DocumentBuilder removeMetadata(String name);

    /**
     * Helper to assign a uniqueId.
     * @param uniqueId
     * @return
     */
    DocumentBuilder setUniqueId(String uniqueId);

    /**
     * Helper to assign metadata to a stream. Replaces
     * all matching field names.
     * @param streamName
     * @param metadata
     * @return
     */
    DocumentBuilder setStreamMetadata(String streamName, Map<String, String> metadata);

    /**
     * Sets the stream content from the provided path and assigns
     * the metadata.
     * @param streamName
     * @param metadata
     * @param source
     * @throws IOException
     */
    public DocumentBuilder setStream(String streamName,
                                     Map<String, String> metadata,
                                     Path source)
            throws IOException;

    /**
     * Appends content to an existing stream, or creates a new stream.
     * @param streamName
     * @param source
     * @throws IOException
     */
    DocumentBuilder appendStream(String streamName, Path source) throws IOException;

    /**
     * Sets the stream content from the provided inputStream and assigns the metadata
     * @param streamName
     * @param metadata
     * @param streamData
     * @throws IOException
     */
    DocumentBuilder setStream(String streamName,
                       Map<String, String> metadata,
                       InputStream streamData)
                throws IOException;

    /**
     * Appends content to an existing stream, or creates a new stream.
     * @param streamName
     * @param source
     * @throws IOException
     */
    public DocumentBuilder appendStream(String streamName, InputStream source) throws IOException;


    /**
     * Sets the stream content from a string and assigns metadata to the stream.
     * @param streamName
     * @param metadata
     * @param content
     * @return
     * @throws IOException
     */
    public DocumentBuilder setStream(String streamName,
                                     Map<String, String> metadata,
                                     String content)
            throws IOException;

    /**
     * Appends content to an existing stream, or creates a new stream.
     * @param streamName
     * @param content
     * @throws IOException
     */
    public DocumentBuilder appendStream(String streamName, String content) throws IOException;

    /**
     * Appends the src stream's content to the existing stream, or creates a new one.
     * This is useful to combine chunked/paged responses into a single document.
     * @param streamName
     * @param srcStreamName
     * @return
     */
    public DocumentBuilder appendStreamByName(String streamName, String srcStreamName)
            throws IOException;


    /**
     * Removes a stream from a document.
     * @param streamName
     */
    public DocumentBuilder removeStream(String streamName);

}
