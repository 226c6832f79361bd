package com.quanoren.ensemble.task.system.model;

import com.quanoren.ensemble.sdk.task.ActionStep;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An implementation of {@link ActionStep} that can be used in other classes.
 */
public class ActionReference implements ActionStep {
    private final String id;
    private final String actionId;
    private final String parallelGroup;
    private final Map<String, String> config;

    private ActionReference(Builder builder) {
        this.id = builder.id;
        this.actionId = builder.actionId;
        this.parallelGroup = builder.parallelGroup;
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    /**
     * This constructor is only meant for deserializing ActionReference objects.  In general, use
     * {@link #builder(String, String)}.
     * @param id The identifier for the step.
     * @param actionId The id of an {@link com.quanoren.ensemble.sdk.action.Action Action}.
     * @param parallelGroup The name of the group in which this step may be run in parallel.
     * @param config The configuration the step can be run with.
     */
    @ConstructorProperties({"id", "actionId", "parallelGroup", "config"})
    public ActionReference(String id, String actionId, String parallelGroup, Map<String, String> config) {
        this.id = id;
        this.actionId = actionId;
        this.parallelGroup = parallelGroup;
        this.config = config;
    }

    /**
     * This constructor is only meant for deserializing ActionReference objects.  In general, use
     * {@link #builder(String, String)}.
     * @param id The identifier for the step.
     * @param actionId The id of an {@link com.quanoren.ensemble.sdk.action.Action Action}.
     * @param config The configuration the step can be run with.
     */
    @ConstructorProperties({"id", "actionId", "config"})
    public ActionReference(String id, String actionId, Map<String, String> config) {
        this(id, actionId, null, config);
    }

    /**
     * A string used to uniquely identify this action step.
     * @return The step identifier.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * The identity of the {@link com.quanoren.ensemble.sdk.action.Action Action} to run.
     * @return The action identifcation.
     */
    @Override
    public String getActionId() {
        return actionId;
    }

    /**
     * Forces this step to run in parallel with other steps that partake in the same group.
     * @return The group identifier.
     */
    @Override
    public String getParallelGroup() {
        return parallelGroup;
    }

    /**
     * The static configuration key/value pairs the action should run with.
     * @return The configuration the action should apply.
     */
    @Override
    public Map<String, String> getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "ActionReference(id:" + id + ", actionId:" + actionId + ", parallelGroup:" + parallelGroup + ", config:" + config + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ActionReference)) {
            return false;
        }
        ActionReference otherRef = (ActionReference) other;
        return id.equals(otherRef.id) && actionId.equals(otherRef.actionId) && Objects.equals(parallelGroup, otherRef.parallelGroup) && config.equals(otherRef.config);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, actionId, parallelGroup, config);
    }

    /**
     * Create a builder to create objects using this class.
     * <p>
     * The given id is made unique by appending a timestamp to it.
     * @param actionId The {@link ActionReference#getActionId() actionId} for the ActionReference.
     * @param id The base of the {@link ActionReference#getId() id} for the ActionReference.
     * @return The builder.
     */
    public static Builder builder(String actionId, String id) {
        return new Builder(actionId, makeUniqueId(id));
    }

    /**
     * Create a builder to create objects using this class.
     * @param ref A reference whose data you want to copy.
     * @return The builder.
     */
    public static Builder builder(ActionStep ref) {
        return new Builder(ref);
    }

    /**
     * Create a new builder with the data from this objects.
     * @return The builder.
     */
    public Builder copy() {
        return new Builder(this);
    }

    /**
     * Given a list of {@link ActionStep ActionSteps}, return a list of {@link ActionReference ActionReferences}.
     * @param actionSteps The list of {@link ActionStep}s to copy into a list of {@link ActionReference}s.
     * @return The new list.
     */
    public static List<ActionReference> copyOf(List<? extends ActionStep> actionSteps) {
        List<ActionReference> steps = new LinkedList<>();
        if (actionSteps != null) {
            actionSteps.stream().map(as -> as instanceof ActionReference ? (ActionReference) as : ActionReference.builder(as).build()).forEach(steps::add);
        }
        return steps;
    }

    private static String makeUniqueId(String id) {
        return id + "." + System.nanoTime();
    }

    public static class Builder {
        private String actionId;
        private String id;
        private String parallelGroup;
        private Map<String, String> config;
    
        private Builder(String actionId, String id) {
            this.actionId = actionId;
            this.id = id;
            this.config = new HashMap<>();
        }
    
        private Builder(ActionStep original) {
            this.actionId = original.getActionId();
            this.id = original.getId();
            this.parallelGroup = original.getParallelGroup();
            this.config = new HashMap<>(original.getConfig());
        }
    
        /**
         * @param id The identity of the {@link com.quanoren.ensemble.sdk.action.Action Action} to run.
         * @return The builder.
         */
        public Builder actionId(String id) {
            this.actionId = id;
            return this;
        }
    
        /**
         * @param id The identifier for the step.
         * @return The builder.
         */
        public Builder id(String id) {
            this.id = id;
            return this;
        }
    
        /**
         * @param group The name of the group in which this step may be run in parallel.
         * @return The builder.
         */
        public Builder parallelGroup(String group) {
            this.parallelGroup = group;
            return this;
        }
    
        /**
         * @param config The configuration key/value pairs the action should run with.
         * @return The builder.
         */
        public Builder config(Map<String, String> config) {
            this.config = new HashMap<>(config);
            return this;
        }
    
        /**
         * @param key The key to add to the config.
         * @param value The value for the key.
         * @return The builder.
         */
        public Builder config(String key, String value) {
            this.config.put(key, value);
            return this;
        }
    
        /**
         * Use the builder to build a new ActionReference object.
         * @return The new ActionReference object.
         */
        public ActionReference build() {
            return new ActionReference(this);
        }

    }

}
