/*
 * An operation a DocumentActionProcessor runs on documents: its name, a description, the
 * configuration it runs with, whether it can be used, and where it may be used. Instances are
 * immutable and made through the Builder.
 */
package com.quanoren.ensemble.sdk.action;

import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.Set;

public class Action {

    private final String name;
    private final String description;
    private final PluginConfig config;
    private final boolean available;
    private final Set<ActionType> types;

    /**
     * Takes the builder's current values, so builder calls made after build only affect Actions
     * built later.
     */
    private Action(Builder builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.config = builder.config;
        this.available = builder.available;
        // types is assigned the builder's set itself, so it is the same Set object the caller
        // passed to Builder.types.
        this.types = builder.types;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public PluginConfig getConfig() {
        return config;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Each call returns an independent builder with every field unset.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String name;
        private String description;
        private PluginConfig config;
        /**
         * Left false unless available(true) is called, so an Action built without it reports
         * isAvailable false; unset name, description, config and types stay null, since build
         * checks nothing.
         */
        private boolean available;
        private Set<ActionType> types;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder config(PluginConfig config) {
            this.config = config;
            return this;
        }

        public Builder available(boolean available) {
            this.available = available;
            return this;
        }

        public Builder types(Set<ActionType> types) {
            this.types = types;
            return this;
        }

        /**
         * The builder may be reused: build, then name("b"), then build again gives two Actions
         * differing only in name.
         */
        public Action build() {
            return new Action(this);
        }
    }
}
