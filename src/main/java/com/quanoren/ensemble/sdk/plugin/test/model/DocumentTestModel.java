/*
 * Holds a test input document: a map from field names to sets of values and a map from stream
 * names to string-keyed string maps, built or deserialized through Builder. Builder and model both
 * keep the maps by reference, so changes a caller makes to a passed-in map after building show
 * through the getters.
 */
package com.quanoren.ensemble.sdk.plugin.test.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.Maps;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;
import java.util.Set;

@ApiModel(description = "Document")
@JsonDeserialize(builder = DocumentTestModel.Builder.class)
public class DocumentTestModel
{
    private Map<String, Set<String>> fields;
    private Map<String, Map<String, String>> streams;

    private DocumentTestModel(Builder builder)
    {
        fields = builder.fields;
        streams = builder.streams;
    }

    @ApiModelProperty(name = "fields", value = "", required = true)
    @JsonProperty("fields")
    public Map<String, Set<String>> getFields()
    {
        return fields;
    }

    @ApiModelProperty(name = "streams", value = "", required = true)
    @JsonProperty("streams")
    public Map<String, Map<String, String>> getStreams()
    {
        return streams;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
    public static class Builder
    {
        private Map<String, Set<String>>         fields;
        private Map<String, Map<String, String>> streams;

        private Builder(DocumentTestModel doc)
        {
            setFields(doc.getFields());
            setStreams(doc.getStreams());
        }

        /**
         * The private constructor used by the {@link #builder()} method
         */
        private Builder()
        {
            // Starting with empty HashMaps means a document built without calling either setter,
            // or deserialized from JSON lacking those properties, has empty maps instead of null.
            fields = Maps.newHashMap();
            streams = Maps.newHashMap();
        }

        public DocumentTestModel build()
        {
            return new DocumentTestModel(this);
        }

        public Builder setFields(Map<String, Set<String>> fields)
        {
            this.fields = fields;
            return this;
        }

        public Builder setStreams(Map<String, Map<String, String>> streams)
        {
            this.streams = streams;
            return this;
        }
    }
}
