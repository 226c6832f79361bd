/*
 * Tests workflow task errors: how many a task keeps, how they carry over through its context and
 * when it is rebuilt, and how failure details are trimmed to their length limits.
 */
package com.quanoren.ensemble.task.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Strings;
import com.quanoren.ensemble.task.TaskSettingDefaults;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class WorkflowTaskTest {

    /**
     * Each failure carries an exception whose message is "bad".
     */
    private static WorkflowFailure failure(String category) {
        return WorkflowFailure.builder().setCategory(category).setErrorFromThrowable(new IllegalStateException("bad"))
                .build();
    }

    /** Job: a running workflow task keeps its first ten errors in its status and survives being rebuilt. */
    @Test
    void keepsTenErrorsAndItsTaskWhenRebuilt() {
        Task task = Task.builder().setName("t").setType(TaskType.WORKFLOW)
                .setSettings(TaskSettingDefaults.getWorkflowTaskDefaults()).build();
        WorkflowTask.Builder builder = WorkflowTask.builder(task, TaskStatus.builder(task).setState(TaskState.RUNNING).build());
        // Twelve errors are added; ten are kept, and the tenth is c9, so the first ten survive and
        // the rest are dropped.
        for (int i = 0; i < 12; i++) {
            builder.addError(failure("c" + i));
        }
        WorkflowTask running = builder.build();
        assertEquals(10, running.getErrors().size());
        assertEquals("c9", running.getErrors().get(9).getCategory());
        // The errors also come back through the task's context, with the exception message as the
        // detail's error.
        assertEquals("bad", new WorkflowTaskContext(running.getContext()).getErrors().get(0)
                .getWorkflowFailureDetails().get(0).getError());

        // Rebuilding keeps the very same task object; one more error on a full list still leaves
        // ten.
        WorkflowTask rebuilt = WorkflowTask.builder(running).addError(failure("late")).build();
        assertSame(task, rebuilt.getTask());
        assertEquals(TaskType.WORKFLOW, rebuilt.getType());
        assertEquals(TaskState.RUNNING, rebuilt.getStatus());
        assertEquals(10, rebuilt.getErrors().size());
        // Same settings mean no config change; a task whose settings are null counts as changed.
        assertFalse(rebuilt.configChanged(running));
        assertTrue(rebuilt.configChanged(WorkflowTask.builder(task.copy().setSettings(null).build(),
                running.getTaskStatus()).build()));
    }

    @Test
    void contextsStartEmptyAndCutLongErrorLists() {
        // A null context and an empty one both give no errors; eleven failures passed in directly
        // are cut to ten.
        assertTrue(new WorkflowTaskContext((TaskContext) null).getErrors().isEmpty());
        assertTrue(new WorkflowTaskContext(TaskContext.builder().build()).getErrors().isEmpty());
        assertEquals(10, new WorkflowTaskContext(Collections.nCopies(11, failure("c"))).getErrors().size());
        // Built from a status alone, the task keeps the errors it is given and its state is
        // UNKNOWN.
        WorkflowTask statusOnly = WorkflowTask.builder(TaskStatus.builder().setUuid(UUID.randomUUID()).build())
                .setErrors(List.of(failure("c"))).build();
        assertEquals(1, statusOnly.getErrors().size());
        assertEquals(TaskState.UNKNOWN, statusOnly.getStatus());
    }

    @Test
    void failureDetailsAreTrimmedToTheirLimits() {
        // An error of 1024 characters becomes 1021 plus "...", also 1024 long, while 1023
        // characters are kept whole; details of 30000 are cut to 20000.
        WorkflowFailureDetails details = WorkflowFailureDetails.builder().setError(Strings.repeat("e", 1024))
                .setErrorDetails(Strings.repeat("d", 30000)).build();
        assertEquals(Strings.repeat("e", 1021) + "...", details.getError());
        assertEquals(20000, details.getErrorDetails().length());
        assertEquals(1023, details.copy().setError(Strings.repeat("e", 1023)).build().getError().length());

        // With no exception message, the error is the exception's class name; the details hold the
        // stack trace, which names this test class.
        WorkflowFailureDetails fromThrowable = WorkflowFailureDetails.builder("doc-1", new NullPointerException()).build();
        assertEquals("doc-1", fromThrowable.getDocumentId());
        assertEquals("java.lang.NullPointerException", fromThrowable.getError());
        assertTrue(fromThrowable.getErrorDetails().contains("WorkflowTaskTest"));
    }
}
