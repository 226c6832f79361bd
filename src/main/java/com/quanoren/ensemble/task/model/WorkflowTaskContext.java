/*
 * Keeps a task's workflow failures, capped at ten, and converts them to and from the JSON string
 * held in a TaskContext through EnsembleGsonHelper. The list lives inside the private Errors
 * wrapper, which is the object written and read as JSON.
 */
package com.quanoren.ensemble.task.model;

import com.google.common.collect.Lists;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import java.util.List;
import java.util.Objects;

public class WorkflowTaskContext {
    private final static int ERROR_LIMIT=10;
    private final Errors errors;
    
    public WorkflowTaskContext() {
        errors = new Errors(Lists.newArrayList());
    }
    
    public WorkflowTaskContext(List<WorkflowFailure> errors) {
        this.errors = new Errors(Objects.requireNonNull(errors));
    }
    
    public WorkflowTaskContext(TaskContext taskContext) {
        if (taskContext == null) {
            errors = new Errors(Lists.newArrayList());
        } else {
            errors = taskContext.getContext() == null ? 
                    new Errors(Lists.newArrayList()) : 
                    EnsembleGsonHelper.fromJson(taskContext.getContext(), Errors.class);
        }
    }
    
    public List<WorkflowFailure> getErrors() {
        return errors.getErrors();
    }
    
    public void addError(WorkflowFailure error) {
        // Once ten errors are held, further ones are silently ignored.
        if (errors.getErrors().size() < ERROR_LIMIT) {
            errors.getErrors().add(error);
        }
    }
    
    public TaskContext buildTaskContext() {
        return TaskContext.builder().setContext(EnsembleGsonHelper.toJson(errors)).build();
    }
    
    private static class Errors {
        private final List<WorkflowFailure> errors;
        
        public Errors(List<WorkflowFailure> errors) {
            // A longer list is cut to its first ten entries as a subList view over the given list;
            // shorter lists and null are kept as given.
            if (errors != null && errors.size() > ERROR_LIMIT){
                this.errors = errors.subList(0, ERROR_LIMIT);
            } else {
                this.errors = errors;
            }
        }
        
        public List<WorkflowFailure> getErrors() {
            return errors;
        }
    }
}
