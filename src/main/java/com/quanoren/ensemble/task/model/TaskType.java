/*
 * Lists the kinds of task, each paired with a display label that fromString matches without regard
 * to case.
 */
package com.quanoren.ensemble.task.model;

public enum TaskType {
	UNKNOWN ("<unknown>"),
	SYSTEM ("System"),
	PIPELINE_TEST ("Pipeline Test"),
	WORKFLOW_RECRAWL_FAILURES ("Retry Failures"),
	WORKFLOW_TEST ("Workflow Test"),
    WORKFLOW ("Workflow");
    
    private final String displayString;

	private TaskType(String displayString) {
	    this.displayString = displayString;
	}

	public String getDisplayString() {
        return displayString;
    }

    /**
     * Matches display labels, not constant names: "retry failures" gives
     * WORKFLOW_RECRAWL_FAILURES, while "PIPELINE_TEST" or null gives null.
     */
    public static TaskType fromString (String displayString) {
	    if (displayString != null) {
	        for (TaskType taskType : TaskType.values()) {
	            if (displayString.equalsIgnoreCase (taskType.displayString)) {
	                return taskType;
	            }
	        }
	    }
	    return null;
	}
}
