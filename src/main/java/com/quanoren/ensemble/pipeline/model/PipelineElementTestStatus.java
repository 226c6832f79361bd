/*
 * Lifecycle states that a pipeline element test can report.
 */
package com.quanoren.ensemble.pipeline.model;

public enum PipelineElementTestStatus {
  PENDING,
  RUNNING,
  COMPLETE,
  SKIPPED,
  FAILED;
}
