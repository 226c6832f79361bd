package com.quanoren.ensemble.pipeline.model;

/**
 * A condition element of a pipeline, as reported in a pipeline test.
 */
public class PipelineElementCondition {
}
