/*
 * Models a document as named metadata fields plus per-stream metadata maps, and provides a mutable
 * Builder that turns into an immutable DocumentImpl. The Builder normalizes every field and stream
 * name with DocumentUtil.normalizeFieldName, rejects null field values, and caps each field's
 * total raw-value length. It forwards stream contents to a StreamCallback, so storing the bytes
 * happens outside this class. build() freezes the Builder's current fields, stream metadata and
 * the two flags into immutable maps. dumpDocument writes a document's JSON and each of its named
 * streams to files in a directory.
 */
package com.quanoren.ensemble.document;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.quanoren.commons.io.IOUtils;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;
import com.quanoren.ensemble.sdk.model.DocumentUtil;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DocumentImpl implements Document {
    private static final long serialVersionUID = 1L;

    /**
     * The Builder sends every stream add or append here, passing itself and a name it has already
     * normalized. How contents are stored, and any stream metadata recorded for them, is decided
     * by the implementation.
     */
    public interface StreamCallback {
        public void addStream(DocumentBuilder builder, String name, Map<String, String> metadata, Path filePath) throws IOException;
        public void appendStream(DocumentBuilder builder, String name, Path filePath) throws IOException;

        public void addStream(DocumentBuilder builder, String name, Map<String, String> metadata, InputStream contents) throws IOException;
        public void appendStream(DocumentBuilder builder, String name, InputStream contents) throws IOException;

        public void appendStreamByName(final DocumentBuilder docBuilder, final String name, final String streamName) throws IOException;
    }

    /**
     * Rejects every stream operation with UnsupportedOperationException. copyOf uses it because a
     * plain copy only takes over existing stream metadata and never adds contents. checkMaxLength
     * compares against this exact instance by reference, so a new object with the same behaviour
     * would not skip the size check.
     */
    public static final StreamCallback THROWING_STREAM_CALLBACK = new StreamCallback() {

        @Override
        public void addStream(DocumentBuilder builder, String name, Map<String, String> metadata, Path filePath)
                throws IOException {
            throw new UnsupportedOperationException("Not allowed");
        }

        @Override
        public void addStream(DocumentBuilder builder, String name, Map<String, String> metadata, InputStream contents)
                throws IOException {
            throw new UnsupportedOperationException("Not allowed");
        }

        @Override
        public void appendStream(DocumentBuilder builder, String name, Path filePath) {
            throw new UnsupportedOperationException("Not allowed");
        }

        @Override
        public void appendStream(DocumentBuilder builder, String name, InputStream stream) {
            throw new UnsupportedOperationException("Not allowed");
        }

        @Override
        public void appendStreamByName(final DocumentBuilder docBuilder, final String name, final String streamName)
                throws IOException {
            throw new UnsupportedOperationException("Not allowed");
        }
    };

    /**
     * Keys are the normalized names that the Builder stored.
     */
    private final Map<String, DocumentFieldValue<?>> fieldMap;
    /**
     * Maps each stream name to that stream's own metadata map.
     */
    private final Map<String, Map<String, String>> streamMap;
    private final boolean hasContent;
    private final boolean isContainer;

    private DocumentImpl(final DocumentImpl.Builder builder) {
        // Collectors.toMap cannot hit a duplicate key here because its source is already a map. It
        // would throw NullPointerException if a rebuilt value came out null.
        final Map<String, DocumentFieldValue<?>> fields = builder.getMetadata().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().copy().build()));
        this.fieldMap = ImmutableMap.copyOf(fields);
        // ImmutableMap.copyOf rejects null keys and values with NullPointerException. Inner maps
        // are kept as the builder holds them, which makes them immutable only if they were added
        // through setStreamMetadata.
        if (builder.getAllStreamMetadata() != null) {
            this.streamMap = ImmutableMap.copyOf(builder.getAllStreamMetadata());
        } else {
            this.streamMap = Collections.emptyMap();
        }
        this.hasContent = builder.hasContent();
        this.isContainer = builder.isContainer();
    }

    /**
     * Creates a {@link DocumentBuilder}.
     */
    public static Builder builder(StreamCallback callback) {
        return new Builder(callback);
    }

    /**
     * Create a read-only immutable {@link DocumentImpl} out of a
     * {@link Document}. If the given object is already instance of an immutable
     * {@link DocumentImpl}, the instance is returned (no copying).
     */
    public static DocumentImpl copyOf(Document document) {
        // A non-DocumentImpl source still goes through setMetadata, so a null field value throws
        // IllegalArgumentException. The size limit is not applied, because the throwing callback
        // is used.
        if (document instanceof DocumentImpl) {
            return (DocumentImpl) document;
        }
        return builder(THROWING_STREAM_CALLBACK).copy(document).build();
    }

    /**
     * Returns true if the resulting document will have content.
     */
    @Override
    public boolean hasContent() {
        return this.hasContent;
    }

    /**
     * Returns true if the resulting document will be a container.
     */
    @Override
    public boolean isContainer() {
        return this.isContainer;
    }

    /**
     * Returns an immutable map of field names to FieldValues.
     */
    @Override
    public Map<String, DocumentFieldValue<?>> getMetadata() {
        return this.fieldMap;
    }

    /**
     * Returns a map of field names to the first raw value of each field.
     */
    @Override
    public Map<String, String> getRawMetadata() {
        // Builds a new map on every call. If getFirstRawValue returns null for any field,
        // Collectors.toMap throws NullPointerException.
        return this.fieldMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getFirstRawValue() ));
    }

    @Override
    public Set<String> getMetadataNames() {
        return this.fieldMap.keySet();
    }

    @Override
    public DocumentFieldValue<?> getMetadataValue(String fieldName) {
        // The lookup normalizes the name, so any spelling that normalizes to a stored key finds
        // it. The caller receives a value rebuilt through copy().build(), not the stored instance.
        DocumentFieldValue<?> value = this.fieldMap.get(DocumentUtil.normalizeFieldName(fieldName));
        if (value == null) return null;
        return value.copy().build();
    }

    /**
     * Provides a more convenient way to get the first string value for any field.
     */
    @Override
    public String getStringMetadataValue(final String fieldName) {
        // Goes through getMetadataValue, so the same normalization applies.
        final DocumentFieldValue<?> val = getMetadataValue(fieldName);
        if(val == null) return null;
        return val.getFirstRawValue();
    }

    /**
     * Returns an immutable map of the stream metadata.
     */
    @Override
    public Map<String, Map<String, String>> getAllStreamMetadata() {
        return this.streamMap;
    }

    @Override
    public Set<String> getStreamNames() {
        return this.streamMap.keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);

        // Shows only these six fields. Each one is looked up through normalization and printed as
        // null when absent.
        Stream.of("HCI_id", "HCI_URI", "HCI_displayName",
                "HCI_dataSourceType", "HCI_dataSourceName", "$HCI_operation")
                .forEach((e) -> { helper.add(e, getMetadataValue(e));});

        helper.add("hasContent", this.hasContent).add("isContainer", this.isContainer);

        return helper.toString();
    }

    @Override
    public String toJson() {
        return toJson(false);
    }

    @Override
    public String toJson(boolean prettyPrint) {
        // The whole object is passed to the Gson helper, which determines the JSON shape.
        return prettyPrint ? EnsembleGsonHelper.toPrettyJson(this) : EnsembleGsonHelper.toJson(this);
    }

    @Override
    public int hashCode() {
        // Uses the same four parts as equals, so equal documents hash alike.
        return Objects.hash(this.getMetadata(), this.getAllStreamMetadata(), this.hasContent(), this.isContainer());
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        // Only another DocumentImpl can be equal. A Builder or another Document implementation
        // with identical content is not.
        if (that instanceof DocumentImpl) {
            DocumentImpl thatDoc = (DocumentImpl) that;
            return Objects.equals(this.getMetadata(), thatDoc.getMetadata()) &&
                   Objects.equals(this.getAllStreamMetadata(), thatDoc.getAllStreamMetadata()) &&
                   this.hasContent() == thatDoc.hasContent() &&
                   this.isContainer() == thatDoc.isContainer();
        }
        return false;
    }

    /**
     * Writes pretty JSON to name + ".meta", then one file per stream. For example, name "doc1"
     * with a stream "content" produces outputDir/doc1.stream.content. The boolean returned by
     * mkdirs is ignored.
     */
    public static void dumpDocument(
            final Path outputDir, final String name, final Document doc, final PluginCallback callback)
            throws ConfigurationException, IOException, PluginOperationFailedException {
        outputDir.toFile().mkdirs();
        Path metaPath = outputDir.resolve(name + ".meta");
        IOUtils.writeFile(doc.toJson(true), metaPath.toString());
        for (String streamName : doc.getStreamNames()) {
            Path filename = outputDir.resolve(name + ".stream." + streamName);
            // The stream is opened through the plugin callback, and try-with-resources closes it
            // even if writing throws.
            try (final InputStream stream = callback.openNamedStream(doc, streamName)) {
                IOUtils.writeAtomicFile(filename, stream);
            }
        }
    }

    /**
     * Holds plain HashMaps without synchronization. A new builder starts with hasContent true and
     * isContainer false.
     */
    public static class Builder implements DocumentBuilder {
        private static final long serialVersionUID = 42L;

        private Map<String, DocumentFieldValue<?>> fields = new HashMap<>();
        private Map<String, Map<String, String>> streamMetadata = new HashMap<>();

        private final StreamCallback callback;

        private boolean hasContent = true;
        private boolean isContainer = false;

        private Builder(StreamCallback callback) {
            // A null callback fails here with NullPointerException rather than at the first stream
            // call.
            this.callback = Objects.requireNonNull(callback);
        }

        /**
         * Fields and flags are copied first, then stream metadata. Both steps merge into what the
         * builder already holds instead of clearing it.
         */
        public Builder copy(Document original) {
            copyWithoutStreams(original);
            copyStreamsOnly(original);
            return this;
        }

        public Builder copyStreamsOnly(Document original) {
            // putAll replaces entries with the same name and keeps the original's inner maps and
            // names as they are. Unlike setStreamMetadata, it does not normalize names or wrap the
            // maps.
            streamMetadata.putAll(original.getAllStreamMetadata());
            return this;
        }

        public Builder copyWithoutStreams(Document original) {
            // Each field passes through setMetadata, so names are normalized again and a null
            // value throws. The flags are then overwritten from the original.
            for (String name : original.getMetadataNames()) {
                final DocumentFieldValue<?> value = original.getMetadataValue(name);
                setMetadata(name, value);
            }
            this.hasContent = original.hasContent();
            this.isContainer = original.isContainer();
            return this;
        }

        public Builder setHasContent(boolean hasContent) {
            this.hasContent = hasContent;
            return this;
        }

        public boolean hasContent() {
            return this.hasContent;
        }

        public Builder setIsContainer(boolean isContainer) {
            this.isContainer = isContainer;
            return this;
        }

        public boolean isContainer() {
            return this.isContainer;
        }

        /**
         * Set the metadata field value. Setting a field value to null is an error
         * and raises an IllegalArgumentException.
         */
        public Builder setMetadata(final String name, final DocumentFieldValue<?> value) {
            // The null check must come first, because checkMaxLength would dereference the value.
            // A later call with the same normalized name replaces the whole value.
            checkForNullValue(name, value);
            checkMaxLength(value);
            this.fields.put(DocumentUtil.normalizeFieldName(name), value);
            return this;
        }

        /**
         * Set the metadata field value(s). If the field has already been set, add this rawValue.
         * Otherwise add the rawValue.
         *
         * If the existing field type does not match the new value type, the values are kept as strings.
         */
        public Builder addMetadata(final String name, final DocumentFieldValue<?> addedValue) {
            // When the field does not exist yet, this behaves exactly like setMetadata, including
            // the null and size checks.
            DocumentFieldValue<?> existingValue = this.fields.get(DocumentUtil.normalizeFieldName(name));
            if(existingValue == null) {
                return setMetadata(name, addedValue);
            }
            final DocumentFieldValue<?> newValue;
            // When the types differ, the existing values are rebuilt as a string field from their
            // raw values. The added values are then appended as raw strings. For example, an
            // existing field holding "5" merged with a value of another type holding "abc" becomes
            // a string field with both "5" and "abc".
            if(!existingValue.getType().equals(addedValue.getType())) {
                newValue = StringDocumentFieldValue.builder().setStrings(existingValue.getAllRawValues()).build();
            } else {
                newValue = existingValue;
            }
            final Set<String> rawStringValues = addedValue.getAllRawValues();
            DocumentFieldValue<?> newValue2 = newValue;
            // Each raw value is appended by rebuilding the field, so adding n values costs n
            // rebuilds.
            for(String rawValue : rawStringValues)
                newValue2 = newValue2.copy().addRawValue(rawValue).build();
            // The limit applies to the merged total, so an append can fail even when each part is
            // small. The check runs before put, so on failure the field keeps its previous value.
            checkMaxLength(newValue2);
            this.fields.put(DocumentUtil.normalizeFieldName(name), newValue2);

            return this;
        }

        /**
         * Each entry replaces any existing value rather than merging with it. A null value throws
         * partway through, leaving earlier entries already applied.
         */
        public Builder addAllMetadata(Map<String, DocumentFieldValue<?>> metadata) {
            for (Map.Entry<String, DocumentFieldValue<?>> entry : metadata.entrySet()) {
                setMetadata(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder removeMetadata(String name) {
            this.fields.remove(DocumentUtil.normalizeFieldName(name));
            return this;
        }

        @Override
        public Map<String, DocumentFieldValue<?>> getMetadata() {
            // Returns the live map. Writing to it directly bypasses normalization and the null and
            // size checks.
            return this.fields;
        }

        @Override
        public Map<String, String> getRawMetadata() {
            return this.fields.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getFirstRawValue() ));
        }

        @Override
        public Set<String> getMetadataNames() {
            return this.fields.keySet();
        }

        @Override
        public DocumentFieldValue<?> getMetadataValue(String fieldName) {
            // Unlike DocumentImpl, this returns the stored instance itself.
            DocumentFieldValue<?> value = this.fields.get(DocumentUtil.normalizeFieldName(fieldName));
            if (value == null) return null;
            return value;
        }

        /**
         * Provides a more convenient way to get the first string value for any field.
         */
        @Override
        public String getStringMetadataValue(String fieldName) {
            final DocumentFieldValue<?> val = getMetadataValue(fieldName);
            if(val == null) return null;
            return val.getFirstRawValue();
        }

        public DocumentBuilder setUniqueId(String id) {
            // Stored as a single string field under "HCI_id", so the size check applies to the id.
            setMetadata("HCI_id", StringDocumentFieldValue.builder().setString(id).build());
            return this;
        }

        public DocumentBuilder setStreamMetadata(String name, Map<String, String> metadata) {
            // The metadata is wrapped in an ImmutableMap, so null keys or values throw
            // NullPointerException. Any earlier metadata for that normalized name is replaced.
            this.streamMetadata.put(DocumentUtil.normalizeFieldName(name), ImmutableMap.copyOf(metadata));
            return this;
        }

        public DocumentBuilder setStream(String name, Map<String, String> metadata, Path filePath) throws IOException {
            // Only forwards to the callback. Whether the metadata ends up in streamMetadata
            // depends on the callback implementation.
            this.callback.addStream(this, DocumentUtil.normalizeFieldName(name), metadata, filePath);
            return this;
        }

        public DocumentBuilder appendStream(String name, Path filePath) throws IOException {
            this.callback.appendStream(this, DocumentUtil.normalizeFieldName(name), filePath);
            return this;
        }

        public DocumentBuilder setStream(String name, Map<String, String> metadata, InputStream contents) throws IOException {
            this.callback.addStream(this, DocumentUtil.normalizeFieldName(name), metadata, contents);
            return this;
        }

        public DocumentBuilder appendStream(String name, InputStream contents) throws IOException {
            this.callback.appendStream(this, DocumentUtil.normalizeFieldName(name), contents);
            return this;
        }

        public DocumentBuilder setStream(String name, Map<String, String> metadata, String contents) throws IOException {
            // String.getBytes() with no argument encodes using the platform default charset.
            this.callback.addStream(this, DocumentUtil.normalizeFieldName(name), metadata, new ByteArrayInputStream(contents.getBytes()));
            return this;
        }

        public DocumentBuilder appendStream(String name, String contents) throws IOException {
            this.callback.appendStream(this, DocumentUtil.normalizeFieldName(name), new ByteArrayInputStream(contents.getBytes()));
            return this;
        }

        public DocumentBuilder appendStreamByName(final String targetName, final String sourceToAppendName) throws IOException {
            // Only the target name is normalized. The source name is passed on exactly as given.
            this.callback.appendStreamByName(this, DocumentUtil.normalizeFieldName(targetName), sourceToAppendName);
            return this;
        }

        public DocumentBuilder removeStream(String name) {
            // Removes only the metadata entry and makes no call to the callback.
            this.streamMetadata.remove(DocumentUtil.normalizeFieldName(name));
            return this;
        }

        /**
         * Returns a mutable map of the stream metadata.
         */
        @Override
        public Map<String, Map<String, String>> getAllStreamMetadata() {
            return this.streamMetadata;
        }

        @Override
        public Set<String> getStreamNames() {
            return this.streamMetadata.keySet();
        }

        public DocumentImpl build() {
            // Can be called more than once. Each call captures the builder's state at that moment,
            // and the builder stays usable afterwards.
            return new DocumentImpl(this);
        }

        @Override
        public String toJson() {
            return toJson(false);
        }

        @Override
        public String toJson(boolean prettyPrint) {
            return prettyPrint ? EnsembleGsonHelper.toPrettyJson(this) : EnsembleGsonHelper.toJson(this);
        }

        /**
         * The limit counts String.length() units over all raw values combined. For example, two
         * values of 600000 characters each total 1200000, which exceeds 1048576 and throws.
         */
        private void checkMaxLength(DocumentFieldValue<?> value) {
            // Builders using the throwing callback skip the size check.
            if(this.callback == DocumentImpl.THROWING_STREAM_CALLBACK) return;

            long totalLength = 0;
            for(String str : value.getAllRawValues()) {
                // A null raw value adds nothing to the total instead of throwing.
                if(str == null) continue;
                totalLength += str.length();
            }
            if(totalLength > 1048576L) {
                throw new IllegalArgumentException("Value size " + totalLength + " exceeds maximum allowed length of " + 1048576L + ", consider using document streams." );
            }
        }

        /**
         * Field with null value is not acceptable.
         * @param fieldName Value name, used in error message
         * @param fieldValue Value to check
         * @throws IllegalArgumentException If the provided value is a null reference.
         */
        private void checkForNullValue(String fieldName, DocumentFieldValue<?> fieldValue)
        {
            // The field name is used only in the error message.
            if (fieldValue == null) {
                throw new IllegalArgumentException("Null field values are not allowed (\"" + fieldName + "\"=null)");
            }
        }
    }
}
