package com.quanoren.ensemble.task.system.model;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a discrete operation to execute in a task
 */
public class ActionReference {
    private final String id;
    private final String actionId;
    private final Map<String, String> config;

    private ActionReference(Builder builder) {
        this.id = builder.id;
        this.actionId = builder.actionId;
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    @ConstructorProperties({"id", "actionId", "config"})
    public ActionReference(String id, String actionId, Map<String, String> config) {
        this.id = id;
        this.actionId = actionId;
        this.config = config;
    }

    /**
     * Unique id for the action in the scope of the task that contains it
     */
    public String getId() {
        return id;
    }

    /**
     * Identifier for the action type
     */
    public String getActionId() {
        return actionId;
    }

    /**
     * Key-value pairs used to configure the action
     */
    public Map<String, String> getConfig() {
        return config;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ActionReference(")
               .append("id:").append(this.id).append(", ")
               .append("actionId:").append(this.actionId).append(", ")
               .append("config:").append(this.config)
               .append(")");
        return builder.toString();
    }

    /**
     * Get a builder for creating {@link ActionReference} instances
     * @param actionId The type of action to create
     * @param id The action id. Since the {@link ActionReference} needs to be unique within the
     *        scope of a task, id will have the current nano time appended to it
     */
    public static Builder builder(String actionId, String id) {
        return new Builder(actionId, makeUniqueId(id));
    }

    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder {
        private String actionId;
        private String id;
        private Map<String, String> config;

        private Builder(String actionId, String id) {
            this.actionId = actionId;
            this.id = id;
            this.config = new HashMap<>();
        }

        private Builder(ActionReference original) {
            this.actionId = original.getActionId();
            this.id = original.getId();
            this.config = new HashMap<>(original.getConfig());
        }

        public Builder actionId(String id) {
            this.actionId = id;
            return this;
        }

        public Builder config(Map<String, String> config) {
            this.config = new HashMap<>(config);
            return this;
        }

        public Builder config(String key, String value) {
            this.config.put(key, value);
            return this;
        }

        public ActionReference build() {
            return new ActionReference(this);
        }
    }

    /**
     * Make a unique name from the given id to be used as an action ID
     */
    private static String makeUniqueId(String id) {
        return id + "." + System.nanoTime();
    }

}
