package com.quanoren.ensemble.task.system.model;

import com.quanoren.ensemble.task.model.TaskContext;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import java.util.Objects;

/**
 * Internal representation of operation specific details for a system task. The task context is
 * stored as a JSON blob but for better usability we convert to an internal type to use
 *
*/
public class SystemTaskContext {
    private final Context context;

    public SystemTaskContext(SystemTaskType type) {
        this.context = new Context(Objects.requireNonNull(type));
    }

    public SystemTaskContext(TaskContext taskContext) {
        this.context = EnsembleGsonHelper.fromJson(taskContext.getContext(), Context.class);
    }

    public SystemTaskType getType() {
        return context.getType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.context.getType());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SystemTaskContext) {
            SystemTaskContext other = (SystemTaskContext) obj;
            return Objects.equals(this.context.getType(), other.context.getType());
        }
        return false;
    }

    public TaskContext buildTaskContext() {
        return TaskContext.builder()
                          .setContext(EnsembleGsonHelper.toJson(context))
                          .build();
    }

    /**
     * Wrapper for serialization
     */
    private static class Context {
        private final SystemTaskType type;

        public Context(SystemTaskType type) {
            this.type = type;
        }

        public SystemTaskType getType() {
            return this.type;
        }
    }

}
