package com.quanoren.ensemble.task.model;

import java.util.List;

/**
 * A business object to return a paginated list of Failures
 * and the total number of Failures.
 */
public class WorkflowFailureResult {

    private final List <WorkflowFailure> failures;
    private final long totalCount;
    
    public WorkflowFailureResult(final List <WorkflowFailure> failures,
            final long totalCount) {
        this.failures = failures;
        this.totalCount = totalCount;
    }

    /**
     * @return the failures
     */
    public List<WorkflowFailure> getFailures() {
        return failures;
    }
    
    /**
     * @return the totalCount
     */
    public long getTotalCount() {
        return totalCount;
    }
}
