package com.quanoren.ensemble.task.system;

import com.quanoren.ensemble.task.system.model.Action;

public interface ActionRegister {
    /**
     * Register an {@link Action}.
     * @param id
     * @param action
     */
    void register(String id, Action action);

    /**
     * Get a registered Action
     * @param id
     * @return The {@link Action} registered under the given id
     */
    public Action getAction(String id);
}
