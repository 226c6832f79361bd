/*
 * Records the outcome of testing one pipeline element as a tree of objects with final fields. Each
 * node carries its stage, condition, input and output documents, metrics, failure and status, plus
 * child nodes. Instances come only from Builder. A parent builder keeps child builders, and
 * building the parent builds each child in turn, so one build() call on the root assembles the
 * whole tree. Equality and hashing cover every field, children included.
 */
package com.quanoren.ensemble.pipeline.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.task.model.WorkflowFailure;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public class PipelineElementTest {
  private final UUID uuid;
  private final Stage stage;
  private final PipelineElementCondition condition;
  private final List<PipelineElementTest> elements;
  private final Document inputDocument;
  private final Document outputDocument;
  private final DocumentMetrics metrics;
  private final WorkflowFailure failure;
  private final PipelineElementTestStatus status;

  private PipelineElementTest(Builder builder) {
    this.uuid = builder.uuid;
    this.stage = builder.stage;
    this.condition = builder.condition;
    // A null builder list (possible through setElements(null)) becomes an empty list. Otherwise
    // each child builder is built here, recursing down the tree, so the children reflect the child
    // builders' state at the moment the parent is built.
    this.elements = builder.elements == null ? Collections.emptyList() : builder.elements.stream()
        .map(b -> b.build()).collect(Collectors.toList());
    this.inputDocument = builder.inputDocument;
    this.outputDocument = builder.outputDocument;
    this.metrics = builder.metrics;
    this.failure = builder.failure;
    this.status = builder.status;
  }

  public UUID getUuid() {
    return uuid;
  }

  public Stage getStage() {
    return stage;
  }

  public PipelineElementCondition getCondition() {
    return condition;
  }

  /**
   * Never null: when no children were added this is the empty list set in the constructor.
   */
  public List<PipelineElementTest> getElements() {
    return elements;
  }

  public Document getInputDocument() {
    return inputDocument;
  }

  public Document getOutputDocument() {
    return outputDocument;
  }

  public DocumentMetrics getMetrics() {
    return metrics;
  }

  public WorkflowFailure getFailure() {
    return failure;
  }

  public PipelineElementTestStatus getStatus() {
    return status;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("UUID", getUuid())
        .add("Stage", stage)
        .add("condition", condition)
        .add("Elements", elements)
        .add("input doc", inputDocument)
        .add("output doc", outputDocument)
        .add("metrics", metrics)
        .add("failure", failure)
        .add("status", status)
        .toString();
  }

  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    }
    if (that instanceof PipelineElementTest) {
      PipelineElementTest other = (PipelineElementTest) that;

      // Equal only when all nine fields match; the element lists compare in order, which calls
      // equals on each child and so walks both trees.
      return Objects.equals(getUuid(), other.getUuid()) &&
          Objects.equals(getStage(), other.getStage()) &&
          Objects.equals(getCondition(), other.getCondition()) &&
          Objects.equals(getElements(), other.getElements()) &&
          Objects.equals(getInputDocument(), other.getInputDocument()) &&
          Objects.equals(getOutputDocument(), other.getOutputDocument()) &&
          Objects.equals(getMetrics(), other.getMetrics()) &&
          Objects.equals(getFailure(), other.getFailure()) &&
          Objects.equals(getStatus(), other.getStatus());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal tests hash alike; children enter
    // through the list's hash.
    return Objects.hash(uuid, stage, condition, elements, inputDocument, outputDocument, metrics, failure, status);
  }

  /**
   * The only way to construct a test, since the constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }


  /**
   * Mutable holder of the fields; every setter returns this builder so calls can be chained before
   * build().
   */
  public static class Builder {
    private UUID uuid;
    private Stage stage;
    private PipelineElementCondition condition;
    /**
     * Children are held as builders, not built tests, so they can still be changed until the
     * parent is built.
     */
    private List<Builder> elements = Lists.newArrayList();
    private Document inputDocument;
    private Document outputDocument;
    private DocumentMetrics metrics;
    private WorkflowFailure failure;
    private PipelineElementTestStatus status;

    public UUID getUuid() {
      return uuid;
    }

    public Builder setUuid(UUID uuid) {
      this.uuid = uuid;
      return this;
    }

    public Stage getStage() {
      return stage;
    }

    public Builder setStage(Stage stage) {
      this.stage = stage;
      return this;
    }

    public PipelineElementCondition getCondition() {
      return condition;
    }

    public Builder setCondition(PipelineElementCondition condition) {
      this.condition = condition;
      return this;
    }

    public List<Builder> getElements() {
      return elements;
    }

    /**
     * Keeps the given list itself rather than copying it; null is accepted and handled later by
     * addElement and the constructor.
     */
    public Builder setElements(List<Builder> elements) {
      this.elements = elements;
      return this;
    }

    /**
     * Adds a child element to current pipeline element.
     *
     * @param element pipeline element
     */
    public Builder addElement(Builder element) {
      // Recreates the list if setElements(null) cleared it; children keep the order in which they
      // were added.
      if (this.elements == null) {
        this.elements = Lists.newLinkedList();
      }
      this.elements.add(element);
      return this;
    }

    public Document getInputDocument() {
      return inputDocument;
    }

    public Builder setInputDocument(Document inputDocument) {
      this.inputDocument = inputDocument;
      return this;
    }

    public Document getOutputDocument() {
      return outputDocument;
    }

    public Builder setOutputDocument(Document outputDocument) {
      this.outputDocument = outputDocument;
      return this;
    }

    public DocumentMetrics getMetrics() {
      return metrics;
    }

    public Builder setMetrics(DocumentMetrics metrics) {
      this.metrics = metrics;
      return this;
    }

    public WorkflowFailure getFailure() {
      return failure;
    }

    public Builder setFailure(WorkflowFailure failure) {
      this.failure = failure;
      return this;
    }

    public PipelineElementTestStatus getStatus() {
      return status;
    }

    public Builder setStatus(PipelineElementTestStatus status) {
      this.status = status;
      return this;
    }

    public PipelineElementTest build() {
      // May be called more than once; each call makes a new test and new child tests from the
      // current builder state.
      return new PipelineElementTest(this);
    }
  }
}
