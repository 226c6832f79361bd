/*
 * Describes one failed workflow item: a category, an optional link to the document involved, and a
 * list of WorkflowFailureDetails records. Values are assembled through Builder, which defaults the
 * category to UNKNOWN. The builder can reduce a Document to a DocumentLink, or turn a Throwable
 * into a single timestamped details entry. WorkflowTaskContext keeps lists of these failures
 * inside a task's context.
 */
package com.quanoren.ensemble.task.model;

import com.quanoren.ensemble.sdk.model.Document;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class WorkflowFailure implements Serializable {
    private static final long serialVersionUID = 42L;
    private static final String CATEGORY_UNKNOWN = "UNKNOWN";
    
    final String category;
    final DocumentLink documentLink;
    final List<WorkflowFailureDetails> workflowFailureDetails;
    
    private WorkflowFailure(Builder builder) {
        // Category is the only required field, so a builder given null through setCategory fails
        // here with NullPointerException; documentLink and the details list may be null.
        category = Objects.requireNonNull(builder.category);
        documentLink = builder.documentLink;
        workflowFailureDetails = builder.workflowFailureDetails;
    }

    public String getCategory() {
        return category;
    }

    public DocumentLink getDocumentLink() {
        return documentLink;
    }

    public List<WorkflowFailureDetails> getWorkflowFailureDetails() {
        return workflowFailureDetails;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ").append(getClass().getSimpleName()).append("{\n");
        sb.append("  category: ").append(category).append("\n");
        sb.append("  documentLink: ").append(documentLink).append("\n");
        // Details are joined with a newline plus four spaces, and a null list prints as an empty
        // line.
        sb.append("  failureDetails: \n")
            .append(workflowFailureDetails == null ? "" : workflowFailureDetails.stream()
            .map(Object::toString).collect(Collectors.joining("\n    ")))
            .append("\n");
        sb.append("}\n");
        return sb.toString();
    }
    
    public Builder copy() {
        return new Builder(this);
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    public static Builder builder(String category, Document document) {
        return new Builder(category, document);
    }

    public static class Builder {
        private String category = CATEGORY_UNKNOWN;
        private DocumentLink documentLink = null;
        private List<WorkflowFailureDetails> workflowFailureDetails;
        
        private Builder() {
        }
        
        private Builder(String category) {
            this.category = Objects.requireNonNull(category);
        }
        
        /**
         * Both arguments must be non-null, and only a DocumentLink built from the document is
         * kept.
         */
        private Builder(String category, Document document) {
            this(category);
            this.documentLink = DocumentLink.builder(Objects.requireNonNull(document)).build();
        }
        
        /**
         * The new builder holds the same details list object as the source failure, not a copy.
         */
        private Builder(WorkflowFailure failure) {
            this.workflowFailureDetails = failure.getWorkflowFailureDetails();
            this.category = failure.getCategory();
            this.documentLink = failure.getDocumentLink();
        }
        
        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setDocumentLink(DocumentLink documentLink) {
            this.documentLink = documentLink;
            return this;
        }
        
        /**
         * Replaces any existing details with a one-element list stamped with the current time;
         * Collections.singletonList cannot be added to, so further entries must come in through
         * setWorkflowFailureDetails.
         */
        public Builder setErrorFromThrowable(Throwable failure) {
            WorkflowFailureDetails details = WorkflowFailureDetails.builder()
                .setErrorFromThrowable(failure)
                .setTimestampMillis(System.currentTimeMillis())
                .build();
            setWorkflowFailureDetails(Collections.singletonList(details));
            return this;
        }
        
        public Builder setWorkflowFailureDetails(List<WorkflowFailureDetails> workflowFailureDetails) {
            this.workflowFailureDetails = workflowFailureDetails;
            return this;
        }
        
        public WorkflowFailure build() {
            return new WorkflowFailure(this);
        }
        
    }
}
