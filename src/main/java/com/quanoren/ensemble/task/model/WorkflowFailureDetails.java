/*
 * Captures one error occurrence: when it happened, an optional document id, a short error text and
 * a longer detail text, usually a printed stack trace. Builder fills these by hand or from a
 * Throwable, and the constructor caps both texts at fixed sizes. Jackson builds instances from
 * JSON by calling the Builder's set-prefixed methods and then build. The getters carry the JSON
 * property names and the Swagger model metadata.
 */
package com.quanoren.ensemble.task.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Objects;

/**
 * Because deserialization goes through Builder, incoming JSON must supply error and errorDetails,
 * or build throws NullPointerException.
 */
@ApiModel(description = "WorkflowFailureDetails")
@JsonDeserialize(builder = WorkflowFailureDetails.Builder.class)
public class WorkflowFailureDetails implements Serializable {
    
    private static final long serialVersionUID = 42L;
    private static final int MAX_ERROR_SIZE = 1024;
    private static final int MAX_DETAIL_SIZE = 20000;
    
    final long timestampMillis;
    final String documentId;
    final String error;
    final String errorDetails;

    private WorkflowFailureDetails(Builder builder) {
        this.timestampMillis = builder.timestampMillis;
        this.documentId = builder.documentId;
        // Both texts are required; the error is cut to 1024 characters and the details to 20000.
        this.error = trimToLimit(Objects.requireNonNull(builder.error), MAX_ERROR_SIZE);
        this.errorDetails = trimToLimit(Objects.requireNonNull(builder.errorDetails), MAX_DETAIL_SIZE);
    }
    
    @ApiModelProperty(value = "", readOnly = true, required = true)
    @JsonProperty("timestampMillis")
    public long getTimestampMillis() {
        return timestampMillis;
    }
    
    @ApiModelProperty(value = "", readOnly = true, required = true)
    @JsonProperty("documentId")
    public String getDocumentId() {
        return documentId;
    }

    @ApiModelProperty(value = "", readOnly = true, required = true)
    @JsonProperty("error")
    public String getError() {
        return error;
    }

    @ApiModelProperty(value = "", readOnly = true, required = true)
    @JsonProperty("errorDetails")
    public String getErrorDetails() {
        return errorDetails;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ").append(getClass().getSimpleName()).append("{\n");
        sb.append("  timestampMillis: ").append(timestampMillis).append("\n");
        sb.append("  documentId: ").append(documentId).append("\n");
        sb.append("  error: ").append(error).append("\n");
        sb.append("  errorDetails: ").append(errorDetails).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
    
    public Builder copy() {
        return new Builder(this);
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    public static Builder builder(String documentId, Throwable failure) {
        return new Builder(documentId, failure);
    }
    
    static private String trimToLimit(String orig, int maxLength) {
        // Any string at or above the limit comes out exactly maxLength long: a 1500-character
        // error keeps its first 1021 characters plus "...", giving 1024. Null passes through
        // unchanged.
        if (orig != null && orig.length() >= maxLength) {
            return orig.substring(0, maxLength-3).concat("...");
        }
        return orig;
    }

    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
    public static class Builder {
        /**
         * Holds the time the builder was created, so a builder made by builder() stamps that
         * moment unless setTimestampMillis overrides it.
         */
        private long timestampMillis = System.currentTimeMillis();
        private String documentId = null;
        private String error = null;
        private String errorDetails = null;
        
        private Builder() {
        }
        
        private Builder(Throwable failure) {
            this.timestampMillis = System.currentTimeMillis();
            setErrorFromThrowable(failure);
        }
        
        private Builder(String documentId, Throwable failure) {
            this(failure);
            this.documentId = documentId;
        }
        
        /**
         * Copies texts that are already capped, and capping them again on build yields the same
         * strings.
         */
        private Builder(WorkflowFailureDetails failure) {
            this.timestampMillis = failure.getTimestampMillis();
            this.documentId = failure.getDocumentId();
            this.error = failure.getError();
            this.errorDetails = failure.getErrorDetails();
        }
        
        public Builder setTimestampMillis(long timestampMillis) {
            this.timestampMillis = timestampMillis;
            return this;
        }
        
        public final Builder setErrorFromThrowable(Throwable failure) {
            // Uses the throwable's message, falling back to its toString when the message is null,
            // so a NullPointerException with no message becomes "java.lang.NullPointerException".
            // The full printed stack trace, causes included, becomes the details. A null throwable
            // throws NullPointerException.
            this.error = Objects.requireNonNull(failure).getMessage();
            if (error == null) {
                this.error = failure.toString();
            }
            StringWriter writer = new StringWriter();
            failure.printStackTrace(new PrintWriter(writer));
            this.errorDetails = writer.toString();
            
            return this;
        }
        
        public Builder setError(String error) {
            this.error = error;
            return this;
        }
        
        public Builder setErrorDetails(String errorDetails) {
            this.errorDetails = errorDetails;
            return this;
        }
        
        public Builder setDocumentId(String documentId) {
            this.documentId = documentId;
            return this;
        }
        
        public WorkflowFailureDetails build() {
            return new WorkflowFailureDetails(this);
        }
    }
}
