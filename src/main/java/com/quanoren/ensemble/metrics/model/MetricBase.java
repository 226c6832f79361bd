/*
 * Holds a metric as a Document made of a single flat string map plus a creation timestamp, with a
 * self-typed generic Builder that subclasses extend. A subclass builder collects string fields and
 * optional streams, and the protected constructor freezes a copy of the fields into fieldMap. The
 * Document views (metadata maps, names and single values) are all read from that one map. Stream
 * views always report empty. JSON output goes through EnsembleGsonHelper, and getLong/getDouble
 * give subclasses lenient parsing with a default value.
 */
package com.quanoren.ensemble.metrics.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.gson.annotations.SerializedName;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MetricBase<C extends MetricBase<C>> implements Document
{
    private static final long serialVersionUID = 42L;
    private static final String TIMESTAMP_FIELD_NAME = "@timestamp";
    public static final String NAME = "name";
    public static final String TYPE = "type";

    /**
     * The single source for every metadata view. It is immutable after construction, so
     * getRawMetadata can return it directly.
     */
    protected final ImmutableMap<String, String> fieldMap;
    @SerializedName(TIMESTAMP_FIELD_NAME)
    protected final String timestamp = Instant.now().toString();
    
    protected MetricBase(Builder<?, ?> builder)
    {
        // Only fields are copied; the builder's streams map is not passed into the metric.
        Map<String, String> fields = builder.getFields();
        // The copy cuts the metric off from later builder changes, and ImmutableMap.copyOf throws
        // if any key or value is null.
        this.fieldMap = ImmutableMap.copyOf(fields);
    }
    
    public static String getTimestampField()
    {
        return TIMESTAMP_FIELD_NAME;
    }
    
    public static String getNameField()
    {
        // Prefixed with the map's field name to point at the name key inside fieldMap, unlike the
        // timestamp, which sits at the top level.
        return "fieldMap." + NAME;
    }
    
    public static String getTypeField()
    {
        return "fieldMap." + TYPE;
    }
    
    public String getName()
    {
        return this.fieldMap.get(NAME);
    }
    
    public String getType()
    {
        return this.fieldMap.get(TYPE);
    }
    
    @Override
    public boolean hasContent()
    {
        return false;
    }

    @Override
    public boolean isContainer()
    {
        return false;
    }

    @Override
    public Map<String, DocumentFieldValue<?>> getMetadata()
    {
        // Builds a new mutable map on every call, wrapping each string in a
        // StringDocumentFieldValue, so changes to the result never reach fieldMap.
        Map<String, DocumentFieldValue<?>> docFieldMap = Maps.newHashMap();
        this.fieldMap.forEach((key, val) -> {
            DocumentFieldValue value = docFieldMap.put(key, StringDocumentFieldValue.builder().setString(val).build());
        });
        return docFieldMap;
    }

    
    @Override
    public Map<String, String> getRawMetadata()
    {
        // Returns the immutable map itself; callers cannot modify it.
        return this.fieldMap;
    }
    
    @Override
    public Set<String> getMetadataNames()
    {
        return this.fieldMap.keySet();
    }

    @Override
    public DocumentFieldValue<?> getMetadataValue(String fieldName)
    {
        // Returns null for an absent key instead of wrapping a null string.
        return (this.fieldMap.get(fieldName) == null) ? null :
            (StringDocumentFieldValue.builder().setString(this.fieldMap.get(fieldName)).build());
    }
    
    @Override
    public String getStringMetadataValue(String fieldName)
    {
        return this.fieldMap.get(fieldName);
    }

    @Override
    public Map<String, Map<String, String>> getAllStreamMetadata()
    {
        // Always empty: a metric carries no streams, even when its builder was given some.
        return Collections.emptyMap();
    }

    @Override
    public Set<String> getStreamNames()
    {
        return Collections.emptySet();
    }

    @Override
    public String toJson()
    {
        return toJson(false);
    }
    
    @Override
    public String toJson(boolean prettyPrint)
    {
        return (prettyPrint) ? EnsembleGsonHelper.toPrettyJson(this) : EnsembleGsonHelper.toJson(this);
    }
    
    /**
     * Null input and input that Long.parseLong rejects both give defaultValue, for example "42"
     * gives 42, while "4.2" or "" gives the default.
     */
    protected long getLong(String value, long defaultValue)
    {
        try
        {
            return (value == null) ? defaultValue : Long.parseLong(value);
        }
        catch (NumberFormatException nfx)
        {
            return defaultValue;
        }
    }
    
    /**
     * Double.parseDouble also accepts forms such as "1e3" (1000.0) and "NaN"; only null or text it
     * rejects gives defaultValue.
     */
    protected double getDouble(String value, double defaultValue)
    {
        try
        {
            return (value == null) ? defaultValue : Double.parseDouble(value);
        }
        catch (NumberFormatException nfx)
        {
            return defaultValue;
        }
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<C extends MetricBase<C>, T extends Builder<C, T>>
    {
        /**
         * Subclass setters write here directly; the outer class reads it through getFields when it
         * builds the metric.
         */
        protected Map<String, String> fields = new HashMap<>();
        protected Map<String, Map<String, String>> streams = new HashMap<>();
        
        protected Builder()
        {

        }
        
        /**
         * Makes the builder's own copy of the maps so it can change them without touching the
         * source document.
         */
        protected Builder(Document document)
        {
            // Copy so the builder can modify the maps without touching the source document
            this.fields = new HashMap<>(document.getRawMetadata());
            this.streams = new HashMap<>(document.getAllStreamMetadata());
        }

        // Returns the concrete builder so chained calls keep its type.
        protected abstract T getThis();

        public T name(String name)
        {
            this.fields.put(NAME, name);
            return getThis();
        }
        
        public T type(String type)
        {
            this.fields.put(TYPE, type);
            return getThis();
        }

        public T addMetadata(String name, String value)
        {
            // Stores null as an empty string so the copy in the MetricBase constructor does not
            // fail on a null value.
            this.fields.put(name, (value == null) ? "" : value);
            return getThis();
        }

        public T addAllMetadata(Map<String, String> metadata)
        {
            // Unlike addMetadata, values are put as given, so a null value here makes build()
            // throw.
            this.fields.putAll(metadata);
            return getThis();
        }

        public T removeMetadata(String name)
        {
            this.fields.remove(name);
            return getThis();
        }

        public T copy(Document original)
        {
            // Merges into what the builder already holds; on the same key the original's value
            // wins over one set earlier.
            this.fields.putAll(original.getRawMetadata());
            this.streams.putAll(original.getAllStreamMetadata());
            return getThis();
        }

        public T copyStreamsOnly(Document original)
        {
            this.streams.putAll(original.getAllStreamMetadata());
            return getThis();
        }
        
        public T setUniqueId(String id)
        {
            // Stored as an ordinary field under "HCI_id", so it appears in every metadata view
            // like any other key.
            addMetadata("HCI_id", id);
            return getThis();
        }

        public T addStream(String name, Map<String, String> metadata)
        {
            // Keeps an immutable copy of the given map, so later changes by the caller do not show
            // in the builder.
            this.streams.put(name, ImmutableMap.copyOf(metadata));
            return getThis();
        }

        public T removeStream(String name)
        {
            streams.remove(name);
            return getThis();
        }
        
        private Map<String, String> getFields()
        {
            // Private, yet readable from the enclosing MetricBase constructor because nested
            // classes share access.
            return this.fields;
        }
    }
}
